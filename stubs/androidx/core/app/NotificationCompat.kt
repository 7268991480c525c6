// Stand-in for androidx.core's NotificationCompat (not to be had here): what ScreenTimeService calls, handed on to android.app.Notification.Builder.
package androidx.core.app

import android.app.Notification
import android.content.Context

@Suppress("DEPRECATION")
object NotificationCompat {
    const val PRIORITY_LOW = -1

    class Builder(context: Context, channelId: String) {
        /**
         * Needs API 26 in this stub, unlike androidx's compat builder, which also works on older
         * releases.
         */
        private val builder = Notification.Builder(context, channelId)

        fun setContentTitle(title: CharSequence) = apply { builder.setContentTitle(title) }
        fun setContentText(text: CharSequence) = apply { builder.setContentText(text) }
        fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }
        fun setPriority(priority: Int) = apply { builder.setPriority(priority) }
        fun setOngoing(ongoing: Boolean) = apply { builder.setOngoing(ongoing) }
        fun build(): Notification = builder.build()
    }
}
