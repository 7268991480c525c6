package com.example.dispel

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.display.DisplayManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.view.Display
import android.widget.Toast
import androidx.core.app.NotificationCompat

/**
 * Main screen time tracking service
 * Note: Using SCREEN_ON/SCREEN_OFF to track screen time as an approximation
 * of phone usage. This is a simple implementation that tracks when the
 * screen is illuminated.
 */
class ScreenTimeService : Service() {

    //-----------------------------------------------------
    // Service initialization
    //-----------------------------------------------------

    private val screenReceiver = object : BroadcastReceiver() {
        // Context-registered receivers get onReceive on the main thread, the same thread as the
        // handler loop.
        override fun onReceive(context: Context?, intent: Intent?) {
            when (intent?.action) {
                Intent.ACTION_SCREEN_ON -> handleScreenOn()
                Intent.ACTION_SCREEN_OFF -> handleScreenOff()
            }
        }
    }

    /**
     * Initialize the service, register the screen receiver,
     * check if the display is already on.
     *
     * */
    override fun onCreate() {
        super.onCreate()
        // Register for screen on/off events
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
        }
        // Screen on/off actions reach only receivers registered at runtime, so this registration
        // is what feeds the tracking.
        registerReceiver(screenReceiver, filter)
        // Initial state check
        val dm = getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        // A service started while the screen is already lit would otherwise wait for the next
        // SCREEN_ON before counting.
        for (display in dm.displays) {
            if (display.state == Display.STATE_ON) {
                handleScreenOn()
                break
            }
        }
        updateServiceState(true)
    }

    /**
     * Run the service in the foreground with an ongoing notification.
     *
     * @param intent Intent
     * @param flags Start flags
     * @param startId Unique request ID for start command
     * @return Service restart behavior flag
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Handle check status intent
        if (intent?.action == "CHECK_STATUS") {
            // This path only rebroadcasts the running state and returns before the channel and
            // notification setup below.
            updateServiceState(true)
            return START_STICKY
        }

        createNotificationChannel()

        // Create an ongoing low-priority notification
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle("Dispel")
            .setContentText("Monitoring your screen presence...")
            .setSmallIcon(android.R.drawable.ic_dialog_info) // Using system icon
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setOngoing(true)
            .build()

        startForeground(NOTIFICATION_ID, notification)
        // Update service state to running
        updateServiceState(true)

        return START_STICKY
    }

    /**
     * Required by Android Service lifecycle (we don't bind to this service)
     */
    override fun onBind(intent: Intent?): IBinder? = null

    //--------------------------------------------------------
    // Service Configuration
    //--------------------------------------------------------

    private val handler = Handler(Looper.getMainLooper())

    /**
     * These fields are read and written only on the main thread, by the receiver and
     * checkLimitRunnable.
     */
    private var accumulatedScreenTimeMillis = 0L
    private var lastScreenOnTimestamp = 0L
    private var lastScreenOffTimestamp = 0L
    private var isScreenOn = false

    /**
     * Turning the screen off within this window after a nudge counts as one success.
     */
    private val responseGracePeriodMillis: Long = 30 * 1000 // 30 seconds grace period for user to respond

    private var lastNudgeTimestamp = 0L

    //--------------------------------------------------------
    // Screen on/off handlers
    //--------------------------------------------------------
    private val checkLimitRunnable = object: Runnable {
        override fun run() {
            if (isScreenOn) {
                // Read on every tick, so a changed limit applies within a second.
                val limitMillis = getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE).getLong("limit_millis", DEFAULT_LIMIT_MINUTES * 60 * 1000)
                val currentSessionTimeMillis = System.currentTimeMillis() - lastScreenOnTimestamp

                // The total is the stored time plus the open session. With 15 min accumulated and
                // 5 min into this session, the default 20 min limit is reached.
                if (accumulatedScreenTimeMillis + currentSessionTimeMillis >= limitMillis) {
                    showLimitReachedToast()

                    // Reset timer after nudge
                    lastNudgeTimestamp = System.currentTimeMillis()
                    // Clearing both parts means the next nudge needs another full limit; otherwise
                    // the toast would repeat every second.
                    accumulatedScreenTimeMillis = 0L
                    lastScreenOnTimestamp = System.currentTimeMillis() // Reset session start
                }

                // Reschedules only while the screen is on, so the loop ends by itself after screen
                // off.
                handler.postDelayed(this, 1000)
            }
        }
    }

    /**
     * Track when screen turns on. Only count if < 5 min since last off
     * (otherwise these reset)
     */
    private fun handleScreenOn() {
        val now = System.currentTimeMillis()
        val timeSinceLastOff = now - lastScreenOffTimestamp

        // If it's been more than 5 min since last screen off, start over
        if (timeSinceLastOff > BREAK_THRESHOLD_MINUTES * 60 * 1000) {
            accumulatedScreenTimeMillis = 0L
        }
        lastScreenOnTimestamp = now
        isScreenOn = true

        // Removing first keeps only one loop running when SCREEN_ON arrives twice, such as from
        // onCreate and the receiver.
        handler.removeCallbacks(checkLimitRunnable)
        handler.post(checkLimitRunnable)
    }

    /**
     * Track when screen turns off. If user responds within grace period,
     * count as successful dispel.
     */
    private fun handleScreenOff() {
        isScreenOn = false
        handler.removeCallbacks(checkLimitRunnable)

        val now = System.currentTimeMillis()

        // Only count as dispelled if user responds within grace period
        if (lastNudgeTimestamp > 0 && now - lastNudgeTimestamp < responseGracePeriodMillis) {
            incrementSuccessCount()
            lastNudgeTimestamp = 0L
        }

        // Add this session to the accumulated screen time
        val currentSessionTimeMillis = now - lastScreenOnTimestamp
        // Added even when no nudge happened, so a break shorter than BREAK_THRESHOLD_MINUTES keeps
        // the running total.
        accumulatedScreenTimeMillis += currentSessionTimeMillis
        lastScreenOffTimestamp = now
    }

    /**
     * Record a successful dispel
     */
    private fun incrementSuccessCount() {
        val sharedPrefs = getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE)
        val currentCount = sharedPrefs.getInt("success_count", 0)
        // A read-then-write increment; apply() saves asynchronously.
        sharedPrefs.edit().putInt("success_count", currentCount + 1).apply()

        val broadcastIntent = Intent("com.example.dispel.UPDATE_STATS")
        // Limits delivery to this app's own receivers.
        broadcastIntent.setPackage(packageName)
        sendBroadcast(broadcastIntent)
    }

    //--------------------------------------------------------
    // Utility
    //--------------------------------------------------------
    private fun showLimitReachedToast() {
        Toast.makeText(
            this,
            "You've been using your phone for a while! Take a break.",
            Toast.LENGTH_LONG
        ).show()
    }

    /**
     * Clean up when service is stopped
     */
    override fun onDestroy() {
        // Update service state to not running
        updateServiceState(false)
        // Pairs with the registration in onCreate.
        unregisterReceiver(screenReceiver)
        isScreenOn = false
        // Stops a pending limit check from running after the service is gone.
        handler.removeCallbacks(checkLimitRunnable)
        super.onDestroy()
    }

    //--------------------------------------------------------
    // Service State Management
    //--------------------------------------------------------

    /**
     * Broadcast service status to UI
     */
    private fun updateServiceState(isRunning: Boolean) {
        val broadcastIntent = Intent("com.example.dispel.SERVICE_STATUS")
        broadcastIntent.setPackage(packageName)
        broadcastIntent.putExtra("is_running", isRunning)
        sendBroadcast(broadcastIntent)
        // Also save in shared preferences
        val sharedPrefs = getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE)
        sharedPrefs.edit().putBoolean("is_service_running", isRunning).apply()
    }

    //--------------------------------------------------------
    // Notification Management
    //--------------------------------------------------------

    /**
     * Create notification channel (required for Android 8.0+)
     */
    private fun createNotificationChannel() {
        // NotificationChannel exists only from API 26; older versions use the builder priority
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID,
                "Screen Time Service Channel",
                NotificationManager.IMPORTANCE_LOW
            )
            val manager = getSystemService(NotificationManager::class.java)
            manager?.createNotificationChannel(serviceChannel)
        }
    }

    //--------------------------------------------------------
    // Define Constants
    //--------------------------------------------------------
    companion object {
        private const val CHANNEL_ID = "ScreenTimeServiceChannel"
        private const val NOTIFICATION_ID = 1
    }
}
