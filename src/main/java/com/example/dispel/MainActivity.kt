/*
 * A Compose screen that starts and stops ScreenTimeService, shows how many spells were dispelled
 * and stores a screen-time limit. Its state lives in remembered Compose values seeded from the
 * "screen_time_prefs" preferences. Two receivers, handed the running flag and the count, are
 * registered when the content enters composition, and ReceiverCleanup undoes that on disposal. A
 * LaunchedEffect keyed on the count reruns DonationNudgeCheck, which can raise the donation
 * dialog.
 */
package com.example.dispel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext

/**
 * Main screen: starts and stops the service, shows the spells dispelled, sets the limit
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val sharedPrefs = getSharedPreferences("screen_time_prefs", Context.MODE_PRIVATE)

        setContent {
            val context = LocalContext.current
            // remember seeds this from preferences only once, on first composition; after that it
            // changes only through whatever writes isServiceRunning, which StatusReceiver is
            // handed.
            val isServiceRunning = remember { mutableStateOf(sharedPrefs.getBoolean("is_service_running", false)) }
            val spellsDispelled = remember { mutableIntStateOf(sharedPrefs.getInt("success_count", 0)) }
            val showDonationDialog = remember { mutableStateOf(false) }
            val limitMinutes = remember { mutableStateOf("") }
            // Rebuilt on every recomposition; it names the service class, so start, stop and
            // CHECK_STATUS all reach the same service.
            val serviceIntent = Intent(context, ScreenTimeService::class.java)

            // Keyed on Unit, so the receivers are registered once per composition.
            // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out.
            DisposableEffect(Unit) {
                val statusReceiver = StatusReceiver(isServiceRunning)
                val statsReceiver = StatsReceiver(sharedPrefs, spellsDispelled)
                context.registerReceiver(statusReceiver, IntentFilter("com.example.dispel.SERVICE_STATUS"), Context.RECEIVER_NOT_EXPORTED)
                context.registerReceiver(statsReceiver, IntentFilter("com.example.dispel.UPDATE_STATS"), Context.RECEIVER_NOT_EXPORTED)
                // Ask the service whether it still runs
                if (isServiceRunning.value) context.startService(Intent(serviceIntent).setAction("CHECK_STATUS"))
                // This must stay the block's last expression, because DisposableEffect takes it as
                // the disposal result that runs when the content is disposed.
                ReceiverCleanup(context, statusReceiver, statsReceiver)
            }
            // A change of count cancels the running check and starts it again with the new value.
            LaunchedEffect(spellsDispelled.intValue, block = DonationNudgeCheck(sharedPrefs, spellsDispelled, showDonationDialog))

            Column {
                Text(context.getString(R.string.app_name))
                Text("Spells dispelled: ${spellsDispelled.intValue}")
                // The click does not flip isServiceRunning itself, so the label changes only once
                // the running state is updated elsewhere.
                Button(onClick = {
                    if (isServiceRunning.value) context.stopService(serviceIntent) else context.startForegroundService(serviceIntent)
                }) { Text(if (isServiceRunning.value) "Stop" else "Start") }
                Text("Screen time limit (minutes)")
                // The field starts empty rather than showing the stored limit. Only text that
                // parses as a Long is saved, so "2" stores 2 * 60 * 1000 = 120000, while "" or
                // "abc" leaves the previous value.
                OutlinedTextField(value = limitMinutes.value, onValueChange = {
                    limitMinutes.value = it
                    it.toLongOrNull()?.let { minutes -> sharedPrefs.edit().putLong("limit_millis", minutes * 60 * 1000).apply() }
                })
                // Both buttons close the dialog, but only "Don't show again" stores
                // hide_donation_nudge.
                if (showDonationDialog.value) {
                    AlertDialog(
                        onDismissRequest = { showDonationDialog.value = false },
                        title = { Text("Enjoying Dispel?") },
                        text = { Text("Please consider a donation.") },
                        confirmButton = { Button(onClick = { showDonationDialog.value = false }) { Text("Maybe later") } },
                        dismissButton = {
                            Button(onClick = {
                                sharedPrefs.edit().putBoolean("hide_donation_nudge", true).apply()
                                showDonationDialog.value = false
                            }) { Text("Don't show again") }
                        }
                    )
                }
            }
        }
    }
}
