/*
 * Handles a text field's editor action, chosen by type: 0 opens the address bar's text in a new
 * tab, 1 clicks a SettingsRow, and any other value finds the next match in a find bar's tab. The
 * target is cast to match the type, so a mismatched pair throws ClassCastException. Every branch
 * returns true, so the action is always consumed.
 */
package app.tasks

import android.content.Intent
import android.view.KeyEvent
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import app.layout.SettingsRow
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.downloadService.TabFinishedService

class EditorActionHandler(val type: Int, val target: Any) : TextView.OnEditorActionListener {

    override fun onEditorAction(textView: TextView?, actionId: Int, keyEvent: KeyEvent?): Boolean {
        if (type == 0) {
            val mainActivity = target as MainActivity
            val text = mainActivity.addressBar!!.text.toString()
            // With an empty address bar nothing is opened, but the action is still consumed.
            if (text.length != 0) {
                mainActivity.currentTab?.minimize()
                val tab = mainActivity.newTab()
                tab.navigate(text)
                tab.refreshLayout()
                mainActivity.CloseHomePage(null)
                (textView!!.context.getSystemService("input_method") as InputMethodManager).
                hideSoftInputFromWindow(textView.windowToken, 0)
                try {
                    val intent = Intent(mainActivity, TabFinishedService::class.java)
                    intent.action = "SAVE_SUGGESTION"
                    // The bar is read for the suggestion before it is cleared below. Swapping
                    // these two steps would send the service no typed text.
                    val autoCompleteTextView2 = mainActivity.addressBar!!
                    intent.putExtra("url", autoCompleteTextView2.text.toString())
                    mainActivity.startService(intent)
                } catch (e: Exception) {}
                mainActivity.addressBar!!.setText("")
            }
            return true
        } else if (type == 1) {
            val iconButton = target as SettingsRow
            iconButton.performClick()
            return true
        } else {
            val findBarViews = target as FindBarViews
            findBarViews.tab.webView!!.findNext(true)
            return true
        }
    }
}
