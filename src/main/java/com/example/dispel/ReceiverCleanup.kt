/*
 * Unregisters both receivers from the context when the owning Compose effect is disposed.
 */
package com.example.dispel

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult for cleaning up broadcast receivers
 */
class ReceiverCleanup(
    private val context: Context,
    private val statusReceiver: StatusReceiver,
    private val statsReceiver: StatsReceiver
) : DisposableEffectResult {
    override fun dispose() {
        // Both must already be registered on this context, or unregisterReceiver throws.
        context.unregisterReceiver(statusReceiver)
        context.unregisterReceiver(statsReceiver)
    }
}
