/*
 * Sets a TextView's text colour. The color argument is a resolved colour int, not a resource id.
 */
package util

import android.widget.TextView

object TextColorUtils {
    fun applyTextColor(textView: TextView, color: Int) {
        textView.setTextColor(color)
    }
}
