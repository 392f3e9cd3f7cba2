/*
 * Toggles whether the window holding a tab can take keyboard focus, flipping keyboardEnabled on
 * each click and rewriting the window's flags through WindowManager. The tab title turns red while
 * focus is allowed and goes back to the theme's color list when it is not.
 */
package app.tasks

import android.graphics.Color
import android.content.res.ColorStateList
import android.view.View
import android.view.WindowManager
import br.marcelo.monumentbrowser.TabView

class KeyboardToggleListener(val tabView: TabView) : View.OnClickListener {

    /**
     * Starts false, so the first click makes the window focusable.
     */
    var keyboardEnabled: Boolean = false

    override fun onClick(view: View?) {
        try {
            val windowManager = tabView.owner.activity.applicationContext.getSystemService("window") as WindowManager
            val parentView = tabView.owner.parent as View
            // The casts run before any state changes. If the parent or its params have another
            // type, the exception is swallowed and keyboardEnabled keeps its value.
            val layoutParams = parentView.layoutParams as WindowManager.LayoutParams
            if (!keyboardEnabled) {
                keyboardEnabled = true
                // Not touch modal, and the window may take focus
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                windowManager.updateViewLayout(parentView, layoutParams)
                val tabLabel = tabView.titleLabel
                // Every listed state maps to red, so the title stays red whatever its state.
                tabLabel.setTextColor(ColorStateList(
                    arrayOf(
                        intArrayOf(android.R.attr.state_hovered),
                        intArrayOf(android.R.attr.state_pressed),
                        intArrayOf(-android.R.attr.state_hovered)
                    ),
                    intArrayOf(Color.RED, Color.RED, Color.RED)
                ))
            } else {
                keyboardEnabled = false
                // Not touch modal and not focusable
                layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                windowManager.updateViewLayout(parentView, layoutParams)
                val tabLabel = tabView
                tabLabel.titleLabel.setTextColor(StatusBarTheme.buildColorStateList(tabLabel.owner))
            }
        } catch (e: Exception) {}
    }
}
