/*
 * Builds and places tab popups: a link menu anchored at the last touch point and an exit dialog
 * with a data-clearing switch. showLinkMenu fills a PopupDialog through LinkMenuActions, sizes it
 * from its row count, clamps it inside the parent view and scales it in. It also stores a
 * dismisser in onDismiss, so actions holding this TabPopup can close the popup. The companion adds
 * the exit dialog, a URL-or-toolbar-text helper used for host lookups, and a factory for styled
 * menu rows.
 */
package app.tasks

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import app.layout.Dimens
import app.layout.PopupDialog
import app.layout.RunnableWrapper
import app.layout.ScaleRunnable
import app.layout.SettingsRow
import java.util.Locale

class TabPopup {
    /**
     * Assigned the popup column on each showLinkMenu call; reading it before the first call
     * throws, as with any unset lateinit property.
     */
    lateinit var menuLayout: LinearLayout
    @JvmField
    var onDismiss: Runnable = FlagFileTask(9)

    fun showLinkMenu(
        url: String,
        linkText: String?,
        tab: BrowserTab,
        activity: MainActivity,
        result: WebView.HitTestResult,
        srcUrl: String?
    ) {
        val hitTestType = result.type
        val linkMenu = LinkMenuActions(this, activity, linkText, hitTestType, result, url, tab, srcUrl)
        val popup = PopupDialog(activity, tab.themeIndex)
        menuLayout = popup.column

        val gradientDrawable = GradientDrawable()
        gradientDrawable.setColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0])
        gradientDrawable.cornerRadius = Dimens.dpToPx(10f)
        popup.scrollView.background = gradientDrawable

        Dimens.elevation.applyElevation(popup.scrollView, 15f)
        popup.column.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding)

        // The title shows the link's host, or the raw URL when it has no host, on one line with a
        // bottom margin before the rows.
        val title = tab.activity.addTitle(Uri.parse(url).host ?: url, menuLayout)
        title.maxLines = 1
        title.textSize = 15f
        (title.layoutParams as LinearLayout.LayoutParams).setMargins(0, 0, 0, Dimens.mediumSpace)
        title.requestLayout()

        // Set before the rows are built, so actions that read onDismiss when they run will close
        // this popup.
        onDismiss = PopupDismisser(popup)

        linkMenu.show()

        val parentView: ViewGroup = if (tab.overlayShown) tab else tab.activity.rootLayout
        val popupWidth = Dimens.dpToPxInt(250)

        // The height is estimated at 45dp per child, the title included; for example, a title plus
        // five rows gives 270dp.
        val menuHeight = Dimens.dpToPxInt(menuLayout.childCount * 45)
        val webView = tab.webView!!
        val touchX = webView.lastTouchX
        val touchY = webView.lastTouchY

        // If the estimate exceeds the parent's measured height, the popup takes the parent height
        // minus one icon size.
        val popupHeight = if (menuHeight > parentView.getMeasuredHeight()) {
            parentView.getMeasuredHeight() - Dimens.iconSize
        } else menuHeight

        // Keep the popup inside the parent's bounds
        val maxX = parentView.getMeasuredWidth() - popupWidth
        val maxY = parentView.getMeasuredHeight() - popupHeight

        // Only the right and bottom edges are clamped. Example: a 1080px-wide parent and a 500px
        // popup give maxX 580, so a touch at x 900 moves to 580. The popup is then shifted up and
        // left by 20dp.
        val clampedX = if (touchX > maxX) maxX else touchX
        val clampedY = if (touchY > maxY) maxY else touchY

        val iconHalf = Dimens.dpToPx(20f)
        popup.scrollView.x = clampedX - iconHalf.toFloat()
        popup.scrollView.y = clampedY - iconHalf.toFloat()
        popup.setGravity(51)
        popup.setContentSize(popupWidth, popupHeight)
        popup.setPadding(0, 0, 0, 0)

        Dimens.elevation.applyElevation(popup, webView.elevation + 2f)

        parentView.addView(popup)
        // The scroll view starts at scale 0.3 and animates to 0.8 over animDuration, after which
        // ScaleRunnable runs with the parent view.
        popup.scrollView.scaleX = 0.3f
        popup.scrollView.scaleY = 0.3f

        // Toolbar mode 0 puts popup.row at the top of the column, and other modes append it at the
        // bottom. Either way it is added after the height estimate, so it is not counted in it.
        if (BrowserSettings.toolbarMode == 0) {
            popup.column.addView(popup.row, 0)
        } else {
            popup.column.addView(popup.row)
        }

        // The popup's own onDismiss is queued in Dimens.pendingActions before the animation
        // starts.
        Dimens.pendingActions.add(popup.onDismiss)
        popup.scrollView.animate().scaleX(0.8f).scaleY(0.8f)
            .setDuration(popup.animDuration.toLong())
            .withEndAction(ScaleRunnable(popup, parentView)).start()

        popup.requestFocus()
    }

    companion object {
        /**
         * Tapping the row flips its check. The switch starts on when the web view directory
         * exists, and its two toggles run FileActionTask on that directory with modes 1 and 2.
         * Exit runs ClearCacheExitRunnable with the row, and cancel runs FlagFileTask(10).
         */
        @JvmStatic
        fun showExitDialog(context: MainActivity) {
            val cacheDir = MainActivity.webViewDir()
            val row = SettingsRow(0, context, context.getString(R.string.clear_data_exit))
            row.clickAction = object : RunnableWrapper(row) {
                public override fun run() {
                    row.setCheck(!row.getCheck())
                }
            }
            row.setBackground(null)
            row.setPadding(
                Dimens.verticalPadding,
                Dimens.padding,
                Dimens.verticalPadding,
                Dimens.iconSize
            )

            row.addSwitch(
                cacheDir.exists(),
                Dimens.dpToPxInt(320),
                RunnableWrapper(FileActionTask(cacheDir, 1)),
                RunnableWrapper(FileActionTask(cacheDir, 2))
            )

            val exitAction = ClearCacheExitRunnable(context, row)
            val cancelAction = FlagFileTask(10)
            // Both button labels are lowercased using the default locale.
            val exitLabel = context.getString(R.string.exit).lowercase(Locale.getDefault())
            val cancelLabel = context.getString(R.string.cancel).lowercase(Locale.getDefault())
            PopupDialog.showWithBuilder(
                null, null, null, exitLabel, cancelLabel,
                exitAction, cancelAction, true,
                context.rootLayout, row, 1
            )
        }

        /**
         * Returns the URL when it is non-null, otherwise the toolbar text.
         */
        fun tabTitle(tab: BrowserTab, url: String?): String {
            return url ?: tab.toolbarView.getText()
        }

        /**
         * Builds one popup row in the given style with font size 15, the shared padding and a
         * pressed-state background, with the action wrapped in a RunnableWrapper as its click
         * action.
         */
        @JvmStatic
        fun createMenuItem(
            style: Int,
            title: String,
            context: Context,
            action: Runnable
        ): SettingsRow {
            val row = SettingsRow(style, context, title)
            row.setFontSize(15f)
            row.setPadding(Dimens.verticalPadding)
            row.setBackgroundResource(R.drawable.pressed_effect_combobox_popup_options)
            row.clickAction = RunnableWrapper(action)
            return row
        }
    }
}
