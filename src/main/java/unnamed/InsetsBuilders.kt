/*
 * Insets builders by API level, used by updateDisplayMetrics below API 30 only: before API 29
 * there is no public way to build insets, so the base gives a snapshot without any; from API 29
 * on an empty set of insets is built.
 */
package unnamed

import android.view.WindowInsets

open class InsetsBuilderBase {
    open fun build(): InsetsSnapshot = InsetsSnapshot(null)
}

open class InsetsBuilderApi29 : InsetsBuilderBase() {
    override fun build(): InsetsSnapshot = InsetsSnapshot(WindowInsets.Builder().build())
}

open class InsetsBuilderApi30 : InsetsBuilderApi29()

open class InsetsBuilderApi31 : InsetsBuilderApi30()

open class InsetsBuilderApi34 : InsetsBuilderApi31()

open class InsetsBuilderApi35 : InsetsBuilderApi34()

class InsetsBuilderApi36 : InsetsBuilderApi35()
