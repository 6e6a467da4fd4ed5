package com.alnetra.streamalerts

import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.preference.EditTextPreference
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

// The README's start, on Robolectric: only -Dtest=StartApp runs it
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun run() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val settings = screen.preferenceScreen
        screen.listView.performItemClick(null, 0, 0)
        for ((position, value) in listOf(1 to "server", 2 to "pin")) {
            screen.listView.performItemClick(null, position, 0)
            (settings.getPreference(position) as EditTextPreference).run {
                editText.setText(System.getProperty(value))
                onClick(dialog, BUTTON_POSITIVE)
                dialog.dismiss()
            }
        }
        val service = Robolectric.buildService(StreamNotificationService::class.java).create().get()
        for (line in File(System.getProperty("notifications")).readLines()) {
            val (pkg, title, text) = line.split("|")
            service.onNotificationPosted(notification(pkg, title, text))
            statuses(statuses(0).size + 1)
        }
        shadowOf(Looper.getMainLooper()).idle()
        for (i in 8 until settings.preferenceCount) settings.getPreference(i).run { println("$title: $summary") }
    }
}
