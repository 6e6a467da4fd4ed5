package com.alnetra.streamalerts

import android.content.Intent
import android.os.Looper
import android.preference.Preference
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun screenSetsStreamLiveAndShowsForwardedPayments() = with(StreamNotificationService) {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen.listView.performItemClick(null, 0, 0)
        assertTrue(screen.getSharedPreferences("stream_alert_settings", 0).getBoolean("stream_active", false))
        screen.sendBroadcast(Intent(ACTION_DONATION_FORWARDED).setPackage(screen.packageName).putExtra(EXTRA_APP, "PhonePe")
            .putExtra(EXTRA_AMOUNT, "100").putExtra(EXTRA_SENDER, "Ravi").putExtra(EXTRA_STATUS, "Sent"))
        shadowOf(Looper.getMainLooper()).idle()
        val last = screen.listView.adapter.run { getItem(count - 1) as Preference }
        assertEquals("PhonePe ₹100 from Ravi: Sent", "${last.title}: ${last.summary}")
    }
}
