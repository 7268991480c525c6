// Stand-in for Compose foundation's Column (not to be had here): a vertical LinearLayout.
package androidx.compose.foundation.layout

import android.view.View
import android.widget.LinearLayout
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.ui.platform.LocalContext

@Composable
fun Column(content: @Composable () -> Unit) {
    val context = LocalContext.current
    ComposeNode<LinearLayout, Applier<View>>({ LinearLayout(context).apply { orientation = LinearLayout.VERTICAL } }, {}, content)
}
