// Stand-in for androidx.activity.compose's setContent (not to be had here): the real Compose runtime composes into plain Android views.
package androidx.activity.compose

import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.ComponentActivity
import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MonotonicFrameClock
import androidx.compose.runtime.Recomposer
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.platform.LocalContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

fun ComponentActivity.setContent(content: @Composable () -> Unit) {
    val root = FrameLayout(this).also { setContentView(it) }
    // This clock runs each frame at once with System.nanoTime, unlike Android Compose, whose clock
    // waits for display frames.
    val scope = CoroutineScope(Dispatchers.Main + object : MonotonicFrameClock {
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R) = onFrame(System.nanoTime())
    })
    val recomposer = Recomposer(scope.coroutineContext)
    scope.launch { recomposer.runRecomposeAndApplyChanges() }
    val writes = Snapshot.registerGlobalWriteObserver { scope.launch { Snapshot.sendApplyNotifications() } }
    val composition = Composition(ViewApplier(root), recomposer)
    composition.setContent { CompositionLocalProvider(LocalContext provides this, content = content) }
    disposeContent = {
        composition.dispose()
        writes.dispose()
        scope.cancel()
    }
}

private class ViewApplier(root: ViewGroup) : AbstractApplier<View>(root) {
    private val group get() = current as ViewGroup

    override fun insertTopDown(index: Int, instance: View) = group.addView(instance, index)
    override fun insertBottomUp(index: Int, instance: View) {}
    override fun remove(index: Int, count: Int) = group.removeViews(index, count)
    /**
     * Moving nodes throws in this stub, while Compose UI reorders them.
     */
    override fun move(from: Int, to: Int, count: Int) = throw UnsupportedOperationException("MainActivity moves no views")
    override fun onClear() = (root as ViewGroup).removeAllViews()
}
