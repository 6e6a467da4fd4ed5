package com.alnetra.streamalerts

import org.junit.Assert.*
import org.junit.Test

class PaymentParserTest {

    @Test
    fun phonePeCreditGivesAppAmountAndSender() {
        assertEquals(PaymentDetails("PhonePe", "1250", "Ravi Kumar", ""),
            PaymentParser.parse("com.phonepe.app", "Money received", "₹1,250 received from Ravi Kumar via UPI"))
    }

    @Test
    fun debitsNoiseAndAmountlessTextAreNotPayments() {
        val phonePe = "com.phonepe.app"
        for ((pkg, text) in listOf(phonePe to "Payment of ₹500 debited", phonePe to "Payment of ₹500 paid to Ravi",
                "com.whatsapp" to "Ravi sent you a photo", phonePe to "Money received from Ravi"))
            assertNull(text, PaymentParser.parse(pkg, null, text))
    }

    @Test
    fun senderAndNoteAtTheEndAndTransfersToYouAreRead() {
        fun parse(text: String) = PaymentParser.parse("com.phonepe.app", null, text)!!
        assertEquals("Ravi Kumar", parse("Money received ₹100 received from Ravi Kumar").senderName)
        assertEquals("Asha", parse("Received Rs. 250 from Asha. Thanks").senderName)
        assertEquals("coffee", parse("Received Rs. 250 from Asha via UPI for coffee").note)
        assertEquals("great stream", parse("Received Rs. 250 from Asha. Note: great stream").note)
        assertEquals("500", parse("₹500 transferred to you by Ravi").amount)
    }
}
