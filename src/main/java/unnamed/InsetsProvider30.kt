/*
 * Reads the current window insets of a context's window on API 30 and later.
 */
package unnamed

import android.content.Context
import android.view.WindowManager

object InsetsProvider30 {
    fun currentInsets(context: Context): InsetsSnapshot =
        InsetsSnapshot(context.getSystemService(WindowManager::class.java)!!.currentWindowMetrics.windowInsets)
}
