/*
 * On every focus change of the address bar, attaches an AutocompleteAdapter the first time and
 * restyles the dropdown. Gaining focus loads suggestions on a SwitchRunnable background thread,
 * and losing focus clears them.
 */
package app.tasks

import android.view.View
import br.marcelo.monumentbrowser.MainActivity

class UrlFocusListener(val activity: MainActivity) : View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        val mainActivity = activity
        if (mainActivity.addressBar!!.adapter == null) {
            mainActivity.addressBar!!.setAdapter(
                AutocompleteAdapter(mainActivity)
            )
        }
        val recentSearchAdapter = mainActivity.addressBar!!.adapter as AutocompleteAdapter
        mainActivity.addressBar!!.setThreshold(1)
        val autoCompleteTextView = mainActivity.addressBar!!
        val width = mainActivity.screenWidth
        // The dropdown takes 85% of the screen width: 1080 - 162 = 918 px.
        autoCompleteTextView.setDropDownWidth(width - (width * 0.15).toInt())
        mainActivity.addressBar!!.setDropDownBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][11])
        if (hasFocus) {
            Thread(
                SwitchRunnable(4, recentSearchAdapter)
            ).start()
        } else {
            recentSearchAdapter.clear()
        }
    }
}
