/*
 * Mirrors the service's running flag from each status broadcast into Compose state.
 */
package com.example.dispel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.compose.runtime.MutableState

/**
 * Broadcast receiver for service status updates
 */
class StatusReceiver(
    private val isServiceRunning: MutableState<Boolean>
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A missing extra or a null intent yields false, shown as stopped.
        isServiceRunning.value = intent?.getBooleanExtra("is_running", false) ?: false
    }
}
