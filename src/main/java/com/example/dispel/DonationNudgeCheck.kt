package com.example.dispel

import android.content.SharedPreferences
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Check if user has successfully dispelled threshold spells and should see the donation nudge.
 * Shows whenever the threshold is reached, unless the user chose to hide the nudge.
 */
internal class DonationNudgeCheck(
    private val sharedPrefs: SharedPreferences,
    private val spellsDispelled: MutableIntState,
    private val showDonationDialog: MutableState<Boolean>
) : suspend (CoroutineScope) -> Unit {
    /**
     * Runs as the LaunchedEffect block, so it checks again each time the count changes. It only
     * ever sets the dialog to true and leaves closing it to the dialog's buttons.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        val hideNudge = sharedPrefs.getBoolean("hide_donation_nudge", false)

        // The threshold counts once reached: the tests show no dialog at 19 and a dialog at 20.
        if (!hideNudge && spellsDispelled.intValue >= DONATION_NUDGE_THRESHOLD) {
            showDonationDialog.value = true
        }
    }
}
