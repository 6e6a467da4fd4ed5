/*
 * Watches every posted notification and, while the stream flag in shared preferences is on,
 * forwards parsed incoming payments to a configured server, then reports the outcome by broadcast.
 * Each notification passes through the parser, a per-app filter read from the same preferences,
 * and a five-second duplicate check. That check lives in an in-memory map that lasts as long as
 * this service instance. Sending is handed to NetworkDispatcher with a callback, and both success
 * and error end in broadcastLog.
 */
package com.alnetra.streamalerts

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.util.Log

class StreamNotificationService : NotificationListenerService() {

    // Tracker to skip duplicate alerts that were processed recently
    private val recentAlerts = HashMap<String, Long>()

    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        super.onNotificationPosted(sbn)
        sbn ?: return

        // Preferences are read on every notification, so toggling the stream or a filter takes
        // effect on the next one without restarting the service.
        val prefs = getSharedPreferences("stream_alert_settings", Context.MODE_PRIVATE)
        val isStreamActive = prefs.getBoolean("stream_active", false)

        if (!isStreamActive) return // Stream is offline, do not trigger payment flash

        val notifPackage = sbn.packageName
        val extras = sbn.notification.extras
        val title = extras.getCharSequence(Notification.EXTRA_TITLE)?.toString()
        val text = extras.getCharSequence(Notification.EXTRA_TEXT)?.toString()

        // Parse the incoming notification
        val payment = PaymentParser.parse(notifPackage, title, text) ?: return

        // Check filter configurations for this specific app
        val lowerApp = payment.appName.lowercase()
        // The filter is keyed off the parser's label: "Google Pay" lowercased contains "google".
        // Labels not listed here, such as the bank labels or "UPI", share the filter_others
        // switch. Every switch defaults to true, so unset preferences allow all.
        val isAllowed = when {
            lowerApp.contains("phonepe") -> prefs.getBoolean("filter_phonepe", true)
            lowerApp.contains("google") || lowerApp.contains("gpay") -> prefs.getBoolean("filter_gpay", true)
            lowerApp.contains("paytm") -> prefs.getBoolean("filter_paytm", true)
            lowerApp.contains("bhim") -> prefs.getBoolean("filter_bhim", true)
            else -> prefs.getBoolean("filter_others", true)
        }

        if (!isAllowed) {
            Log.d("StreamAlerts", "Payment from ${payment.appName} ignored due to filter settings")
            return
        }

        // Deduplicate notifications within 5 seconds
        val alertKey = "${payment.appName}_${payment.amount}_${payment.senderName}"
        val now = System.currentTimeMillis()
        // Same label, amount and sender within 5000 ms counts as a duplicate. A skipped duplicate
        // does not refresh the stored time: forwarded at t=1000, skipped at t=4000, forwarded
        // again at t=7000 because 6000 ≥ 5000.
        if (recentAlerts.containsKey(alertKey)) {
            val lastTime = recentAlerts[alertKey] ?: 0L
            if (now - lastTime < 5000) {
                return // Skip duplicate alert
            }
        }
        recentAlerts[alertKey] = now

        // Send this to browser web server
        val serverUrl = prefs.getString("server_url", "https://alerts.example") ?: "https://alerts.example"
        val pin = prefs.getString("pairing_pin", "") ?: ""

        Log.i("StreamAlerts", "Forwarding payment: ₹${payment.amount} from ${payment.senderName} to $serverUrl")

        // Both callback branches capture this payment, so the broadcast reports the same details
        // that were sent.
        NetworkDispatcher.sendPayment(
            serverUrl,
            pin,
            payment,
            object : NetworkDispatcher.NetworkCallback {
                override fun onSuccess(response: String) {
                    broadcastLog(payment, "Sent to Overlay (200 OK)")
                }

                override fun onError(error: String) {
                    broadcastLog(payment, "Error: $error")
                }
            }
        )
    }

    private fun broadcastLog(payment: PaymentDetails, status: String) {
        val intent = Intent(ACTION_DONATION_FORWARDED).apply {
            putExtra(EXTRA_APP, payment.appName)
            putExtra(EXTRA_AMOUNT, payment.amount)
            putExtra(EXTRA_SENDER, payment.senderName)
            putExtra(EXTRA_STATUS, status)
            // Restricting the intent to this app's package keeps other apps' receivers from
            // getting the payment details.
            setPackage(packageName)
        }
        sendBroadcast(intent)
    }

    companion object {
        /**
         * Receivers of the broadcast must use these constants to read the action and extras that
         * broadcastLog fills.
         */
        const val ACTION_DONATION_FORWARDED = "com.alnetra.streamalerts.ACTION_DONATION_FORWARDED"
        const val EXTRA_APP = "extra_app"
        const val EXTRA_AMOUNT = "extra_amount"
        const val EXTRA_SENDER = "extra_sender"
        const val EXTRA_STATUS = "extra_status"
    }
}
