// Stand-in for Compose material3 (not to be had here): the composables MainActivity calls, as plain Android views.
package androidx.compose.material3

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalContext

@Composable
fun Text(text: String) {
    val context = LocalContext.current
    ComposeNode<TextView, Applier<View>>({ TextView(context) }, { set(text) { this.text = it } })
}

@Composable
fun Button(onClick: () -> Unit, content: @Composable () -> Unit) {
    val context = LocalContext.current
    ComposeNode<LinearLayout, Applier<View>>({ LinearLayout(context) }, { set(onClick) { setOnClickListener { _ -> it() } } }, content)
}

@Composable
fun OutlinedTextField(value: String, onValueChange: (String) -> Unit) {
    val context = LocalContext.current
    val latest = rememberUpdatedState(onValueChange)
    ComposeNode<EditText, Applier<View>>({
        EditText(context).apply {
            setText(value)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable) = latest.value(s.toString())
            })
        }
    }, { set(value) { if (text.toString() != it) setText(it) } })
}

/**
 * This stub draws the dialog inline in the screen's own layout, unlike material3's AlertDialog,
 * which opens a separate dialog window.
 */
@Composable
fun AlertDialog(
    onDismissRequest: () -> Unit,
    confirmButton: @Composable () -> Unit,
    dismissButton: @Composable () -> Unit,
    title: @Composable () -> Unit,
    text: @Composable () -> Unit
) = Column {
    title()
    text()
    confirmButton()
    dismissButton()
}
