/*
 * Draws a blank bar whose width follows the parent and whose height is a fixed 24dp once window
 * insets arrive on API 21 and up. Before insets are applied, and on older APIs, the bar measures
 * zero pixels tall.
 */
package com.example.gradient_status_bar.helper

import android.content.Context
import android.content.res.Resources
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.WindowInsets

class BaseStatusBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private var mStatusBarHeight: Int = 0
    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
    }
    override fun onApplyWindowInsets(insets: WindowInsets): WindowInsets {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The height is always 24dp and does not come from the inset values; at a density of
            // 2.625 this gives round(63.0) = 63 px.
            mStatusBarHeight = dpToPx( 24f)
            // The returned copy has its system window insets marked consumed.
            return insets.consumeSystemWindowInsets()
        }
        return insets
    }
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        setMeasuredDimension(width, mStatusBarHeight)
    }
    private fun dpToPx(dp: Float): Int {
        // Uses the system display density, not the density of this view's context.
        return Math.round(dp * Resources.getSystem().displayMetrics.density)
    }
}
