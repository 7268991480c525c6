// Stand-in for androidx.activity's ComponentActivity (not to be had here): an Activity that disposes its setContent composition in onDestroy.
package androidx.activity

import android.app.Activity

open class ComponentActivity : Activity() {
    internal var disposeContent: () -> Unit = {}

    override fun onDestroy() {
        disposeContent()
        super.onDestroy()
    }
}
