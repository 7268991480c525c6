/*
 * Robolectric tests of ScreenTimeService, built and started by hand. Time is advanced on the main
 * looper's fake clock, and screen on and off arrive as broadcasts delivered by idling the looper.
 * Results are read from the latest toast (the nudge), the last SERVICE_STATUS broadcast, the
 * preferences and the foreground notification.
 */
package com.example.dispel

import android.content.Context
import android.content.Intent
import android.os.Looper.getMainLooper
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.example.dispel"])
class ScreenTimeServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE)

    /**
     * Only create() runs here; each test calls startCommand itself so it can pick its action.
     */
    private fun service(action: String? = null) =
        Robolectric.buildService(ScreenTimeService::class.java, Intent(app, ScreenTimeService::class.java).setAction(action)).create()

    /**
     * Advances the fake clock and runs every main-looper task that falls due, which is where the
     * service's timing happens.
     */
    private fun pass(minutes: Long) = shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(minutes))

    private fun screen(action: String) {
        app.sendBroadcast(Intent(action))
        shadowOf(getMainLooper()).idle()
    }

    private fun nudged() = ShadowToast.getTextOfLatestToast() == "You've been using your phone for a while! Take a break."

    /**
     * Reads the latest status sent; throws if no SERVICE_STATUS broadcast was sent at all.
     */
    private fun running() = shadowOf(app).broadcastIntents.last { it.action == "com.example.dispel.SERVICE_STATUS" }.getBooleanExtra("is_running", false)

    @Test
    fun startRunsInForegroundAndReportsRunning() {
        val notification = shadowOf(service().startCommand(0, 1).get()).lastForegroundNotification
        assertEquals("ScreenTimeServiceChannel", notification.channelId)
        assertEquals("Dispel", shadowOf(notification).contentTitle)
        assertEquals("Monitoring your screen presence...", shadowOf(notification).contentText)
        assertTrue(shadowOf(notification).isOngoing)
        assertTrue(running())
        assertTrue(prefs.getBoolean("is_service_running", false))
    }

    @Test
    fun nudgesOnceTheSetLimitIsReached() {
        // With a 2-minute limit the toast is absent after 1 minute and present after 2.
        prefs.edit().putLong("limit_millis", 2 * 60 * 1000).apply()
        service().startCommand(0, 1)
        pass(1)
        assertFalse(nudged())
        pass(1)
        assertTrue(nudged())
    }

    @Test
    fun screenTimeAddsUpAcrossShortBreaksOnly() {
        service().startCommand(0, 1)
        pass(15)
        screen(Intent.ACTION_SCREEN_OFF)
        // Without a stored limit the nudge comes at 20 minutes; a 6-minute break resets the count,
        // so 5 minutes afterward stays short of it.
        pass(6)
        screen(Intent.ACTION_SCREEN_ON)
        pass(5)
        assertFalse(nudged())
        screen(Intent.ACTION_SCREEN_OFF)
        // A 4-minute break keeps those 5 minutes, so 15 more reach 20 and the nudge appears.
        pass(4)
        screen(Intent.ACTION_SCREEN_ON)
        pass(15)
        assertTrue(nudged())
    }

    @Test
    fun screenOffSoonAfterTheNudgeCountsADispel() {
        service().startCommand(0, 1)
        pass(20)
        // Screen-off right at the nudge stores one dispel and broadcasts UPDATE_STATS.
        screen(Intent.ACTION_SCREEN_OFF)
        assertEquals(1, prefs.getInt("success_count", 0))
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.example.dispel.UPDATE_STATS" })
        screen(Intent.ACTION_SCREEN_ON)
        pass(21)
        // A screen-off 21 minutes after the screen came back on adds no second dispel.
        screen(Intent.ACTION_SCREEN_OFF)
        assertEquals(1, prefs.getInt("success_count", 0))
    }

    @Test
    fun checkStatusAnswersWithoutNotifying() {
        val service = service("CHECK_STATUS")
        // Clears anything sent during create(), so running() sees only the answer to CHECK_STATUS.
        shadowOf(app).clearBroadcastIntents()
        assertNull(shadowOf(service.startCommand(0, 1).get()).lastForegroundNotification)
        assertTrue(running())
    }

    @Test
    fun stopReportsNotRunning() {
        service().startCommand(0, 1).destroy()
        assertFalse(running())
        // The default is true, so this passes only if false was actually stored.
        assertFalse(prefs.getBoolean("is_service_running", true))
    }
}
