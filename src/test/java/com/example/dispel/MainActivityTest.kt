/*
 * Robolectric tests that drive MainActivity through the plain view tree that the stubbed Compose
 * builds. Views are found by exact text, and a label is clicked through its parent, the Button's
 * layout. The tests then check preferences, the services started and stopped, and the registered
 * receivers. Each state change needs a main-looper idle before it shows in the views, because
 * recomposition runs as tasks on that looper.
 */
package com.example.dispel

import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.dispel"])
class MainActivityTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE)

    /**
     * setup() drives the activity to resumed, so the content is composed before the test looks at
     * it.
     */
    private fun launch() = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()

    private fun idle() = shadowOf(getMainLooper()).idle()

    /**
     * Depth-first, with each parent before its children, so text() returns the first match in
     * layout order.
     */
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

    private fun MainActivity.text(text: String) = window.decorView.all().firstOrNull { it is TextView && it.text.toString() == text }

    /**
     * The click listener sits on the Button's LinearLayout, not on the label's TextView; !! throws
     * if no view shows that label.
     */
    private fun MainActivity.click(label: String) {
        (text(label)!!.parent as View).performClick()
        idle()
    }

    @Test
    fun buttonRunsTheServiceAndTheCountFollowsItsDispels() {
        val activity = launch().get()
        activity.click("Start")
        // Robolectric only records the start, so the service is built by hand from the intent the
        // button sent.
        val service = Robolectric.buildService(ScreenTimeService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // With no limit stored, 20 minutes reach the nudge, so the following screen-off counts one
        // dispel.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(20))
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        idle()
        assertNotNull(activity.text("Spells dispelled: 1"))
        // Stop is only recorded; the label returns to Start only after the service is destroyed
        // and idled.
        activity.click("Stop")
        assertEquals(ScreenTimeService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        idle()
        assertNotNull(activity.text("Start"))
    }

    @Test
    fun limitFieldStoresMinutesAndIgnoresAnEmptyEntry() {
        val field = launch().get().window.decorView.all().single { it is EditText } as EditText
        field.setText("2")
        // "" does not parse, so the stored 2 minutes (120000 ms) remains.
        field.setText("")
        idle()
        assertEquals(2 * 60 * 1000L, prefs.getLong("limit_millis", 0))
    }

    @Test
    fun donationDialogShowsAtTwentyDispelsUntilHidden() {
        // At 19 no dialog shows; the stats broadcast brings the screen to 20, which shows it.
        prefs.edit().putInt("success_count", 19).apply()
        val activity = launch().get()
        assertNull(activity.text("Maybe later"))
        prefs.edit().putInt("success_count", 20).apply()
        app.sendBroadcast(Intent("com.example.dispel.UPDATE_STATS"))
        idle()
        activity.click("Maybe later")
        assertNull(activity.text("Maybe later"))
        assertFalse(prefs.getBoolean("hide_donation_nudge", false))
        // "Maybe later" stored nothing, so a fresh launch at 20 shows the dialog again.
        launch().get().click("Don't show again")
        assertTrue(prefs.getBoolean("hide_donation_nudge", false))
        assertNull(launch().get().text("Don't show again"))
    }

    @Test
    fun storedRunningStateAsksTheServiceForItsStatus() {
        prefs.edit().putBoolean("is_service_running", true).apply()
        launch()
        assertEquals("CHECK_STATUS", shadowOf(app).nextStartedService.action)
    }

    @Test
    fun destroyUnregistersBothReceivers() {
        val activity = launch()
        // Only these two types are counted, so other receivers in the app do not affect the
        // totals.
        fun receivers() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is StatusReceiver || it.broadcastReceiver is StatsReceiver }
        assertEquals(2, receivers())
        activity.destroy()
        assertEquals(0, receivers())
    }
}
