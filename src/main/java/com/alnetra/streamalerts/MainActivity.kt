package com.alnetra.streamalerts

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.preference.Preference
import android.preference.PreferenceActivity

class MainActivity : PreferenceActivity() {

    // While the screen is open, a line for each payment the service forwards
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val line = Preference(context)
            with(StreamNotificationService) {
                line.title = "${intent.getStringExtra(EXTRA_APP)} ₹${intent.getStringExtra(EXTRA_AMOUNT)} from ${intent.getStringExtra(EXTRA_SENDER)}"
                line.summary = intent.getStringExtra(EXTRA_STATUS)
            }
            preferenceScreen.addPreference(line)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        preferenceManager.sharedPreferencesName = "stream_alert_settings"
        addPreferencesFromResource(R.xml.settings)
        registerReceiver(receiver, IntentFilter(StreamNotificationService.ACTION_DONATION_FORWARDED), RECEIVER_NOT_EXPORTED)
    }

    override fun onDestroy() {
        unregisterReceiver(receiver)
        super.onDestroy()
    }
}
