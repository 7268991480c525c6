package com.example.dispel

import android.content.Context
import androidx.compose.runtime.DisposableEffectResult

/**
 * DisposableEffectResult for cleaning up broadcast receivers
 */
class MainActivityOnCreateLambdaLambdaLambdaLambdaInlinedOnDisposeClosure45x44x18x17x1(
    private val context: Context,
    private val statusReceiver: StatusReceiver,
    private val statsReceiver: StatsReceiver
) : DisposableEffectResult {
    override fun dispose() {
        context.unregisterReceiver(statusReceiver)
        context.unregisterReceiver(statsReceiver)
    }
}
