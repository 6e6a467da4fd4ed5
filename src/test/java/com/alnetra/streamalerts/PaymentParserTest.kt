package com.alnetra.streamalerts

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PaymentParserTest {

    @Test
    fun phonePeCreditGivesAppAmountAndSender() {
        val payment = PaymentParser.parse("com.phonepe.app", "Money received", "₹1,250 received from Ravi Kumar via UPI")!!
        assertEquals(listOf("PhonePe", "1250", "Ravi Kumar"), listOf(payment.appName, payment.amount, payment.senderName))
    }

    @Test
    fun debitsNoiseAndAmountlessTextAreNotPayments() {
        assertNull(PaymentParser.parse("com.phonepe.app", "Payment of ₹500", "debited from your account"))
        assertNull(PaymentParser.parse("com.phonepe.app", "Payment of ₹500", "paid to Ravi"))
        assertNull(PaymentParser.parse("com.whatsapp", "Ravi", "sent you a photo"))
        assertNull(PaymentParser.parse("com.phonepe.app", "Money received", "from Ravi"))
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
