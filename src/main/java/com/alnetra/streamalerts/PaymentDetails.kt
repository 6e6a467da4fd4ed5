package com.alnetra.streamalerts

data class PaymentDetails(val appName: String, val amount: String, val senderName: String, val note: String)
