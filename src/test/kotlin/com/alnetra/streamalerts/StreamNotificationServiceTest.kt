package com.alnetra.streamalerts

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment.getApplication
import org.robolectric.Shadows.shadowOf

fun notification(pkg: String, title: String, text: String) = StatusBarNotification(
    pkg, pkg, 1, null, 0, 0, Notification.Builder(getApplication(), "c").setContentTitle(android.text.SpannableString(title)).setContentText(text).build(),
    Process.myUserHandle(), null, System.currentTimeMillis()
)

// Statuses broadcast once there are `count`, or after 5 s
fun statuses(count: Int): List<String> {
    val sent = shadowOf(getApplication()).broadcastIntents
    val end = System.currentTimeMillis() + 5000
    while (sent.size < count && System.currentTimeMillis() < end) Thread.sleep(20)
    return sent.map { it.getStringExtra(StreamNotificationService.EXTRA_STATUS)!! }
}

@RunWith(RobolectricTestRunner::class)
class StreamNotificationServiceTest {
    private val service = Robolectric.buildService(StreamNotificationService::class.java).create().get()
    private val prefs = service.getSharedPreferences("stream_alert_settings", 0)
    private val server = OverlayServer.start(0, "1234")

    init {
        OverlayServer.alerts.clear()
        prefs.edit().putBoolean("stream_active", true).putString("pairing_pin", "1234")
            .putString("server_url", "http://127.0.0.1:${server.address.port}").commit()
    }

    @After
    fun stop() = server.stop(0)

    private fun post(amount: Int) =
        service.onNotificationPosted(notification("com.phonepe.app", "₹$amount received from Ravi", "for chai via UPI"))

    @Test
    fun livePaymentReachesTheOverlayAndIsBroadcast() {
        post(100)
        assertEquals(listOf("Sent to Overlay (200 OK)"), statuses(1))
        assertEquals(listOf("₹100 from Ravi via PhonePe: chai"), OverlayServer.alerts)
    }

    @Test
    fun offlineFilteredAndDuplicatePaymentsAreNotSentAndWrongPinIsAnError() {
        prefs.edit().putBoolean("stream_active", false).commit()
        post(1)
        prefs.edit().putBoolean("stream_active", true).putBoolean("filter_phonepe", false).commit()
        post(2)
        prefs.edit().putBoolean("filter_phonepe", true).commit()
        post(3)
        post(3)
        prefs.edit().putString("pairing_pin", "9999").commit()
        post(4)
        assertEquals(listOf("Error: HTTP 403 wrong PIN", "Sent to Overlay (200 OK)"), statuses(3).sorted())
        assertEquals(listOf("₹3 from Ravi via PhonePe: chai"), OverlayServer.alerts)
    }
}
