/*
 * On each stats broadcast, copies the stored success count into the Compose counter; the intent
 * carries no data.
 */
package com.example.dispel

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState

/**
 * Broadcast receiver for stats updates
 */
class StatsReceiver(
    private val sharedPrefs: SharedPreferences,
    private val spellsDispelled: MutableIntState
) : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        // A count that was never saved reads as 0.
        spellsDispelled.intValue = sharedPrefs.getInt("success_count", 0)
    }
}
