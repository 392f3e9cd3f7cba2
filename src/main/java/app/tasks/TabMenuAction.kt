/*
 * Runs one tab-menu choice, picked by an integer action id, against a single browser tab. Each
 * branch closes the menu through the popup's current onDismiss runnable and does one tab
 * operation: archiving, the inspector, icon or cookie reset, home page, shortcut tile, printing,
 * bookmarking, full-page capture, or adding the host to a filter or whitelist list. Several
 * branches catch exceptions from web view and URL lookups, so a failure there ends only that step
 * and the menu still closes.
 */
package app.tasks

import android.net.Uri
import android.print.PrintAttributes
import android.print.PrintManager
import android.webkit.CookieManager
import app.layout.PopupDialog
import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import java.io.File

/**
 * Holds the tab to act on, the popup whose onDismiss closes the menu, and the id that selects the
 * branch in run.
 */
class TabMenuAction(private val tab: BrowserTab, private val menu: TabPopup, private val actionId: Int) :
    Runnable {

    /**
     * Same as the primary constructor, with the tab and popup arguments given in the other order.
     */
    constructor(menu: TabPopup, tab: BrowserTab, actionId: Int) : this(tab, menu, actionId)

    override fun run() {
        // Ids 0 through 11 each have their own branch; any other id falls to else, which adds the
        // host to the whitelist.
        when (actionId) {
            0 -> {
                menu.onDismiss.run()
                tab.archivePage()
            }
            1 -> {
                menu.onDismiss.run()
                tab.activity.openInspector()
            }
            2 -> {
                menu.onDismiss.run()
                try {
                    // Deletes the cached site icon for the current host so that loadIcon fetches
                    // it again; a null web view or a failed lookup is swallowed, and loadIcon
                    // still runs.
                    val imageFile = FileUtils.findCachedImage(tab.webView!!.currentHost)
                    if (imageFile != null) imageFile.delete()
                } catch (ignored: Exception) {}
                tab.tabControls.loadIcon()
            }
            3 -> {
                menu.onDismiss.run()
                try {
                    val cookieManager = CookieManager.getInstance()
                    val host = tab.webView!!.currentHost
                    // Example: the cookie string "a=1; b=2" yields the names a and b, and each is
                    // rewritten with an empty value and Max-Age=-1 so it expires. An entry without
                    // "=" is used whole as the name.
                    val cookies = cookieManager.getCookie(host).split("; ").filterNotNull()
                    for (cookie in cookies) {
                        val cookieName = cookie.let {
                            val eq = it.indexOf("=")
                            if (eq != -1) it.substring(0, eq) else it
                        }
                        cookieManager.setCookie(host, "$cookieName=; Max-Age=-1")
                    }
                    CookieManager.getInstance().flush()
                } catch (ignored: Exception) {}
                tab.tabControls.loadIcon()
            }
            4 -> {
                BrowserSettings.setHomePage(tab.webView!!.url)
                menu.onDismiss.run()
            }
            5 -> {
                tab.archiveTab()
                menu.onDismiss.run()
            }
            6 -> {
                try {
                    val url = tab.webView!!.url
                    // The tile icon is looked up by the URL's host, and the title comes from the
                    // same web view. Any error is only printed, and the menu still closes.
                    val imageFile = FileUtils.findCachedImage(Uri.parse(url).host)
                    ShortcutHelper().createTile(tab.activity, tab.webView!!.title, url, imageFile)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                menu.onDismiss.run()
            }
            7 -> {
                tab.recordHistory()
                menu.onDismiss.run()
            }
            8 -> {
                // The print job is named after the app, the document adapter takes the toolbar
                // text, and default print attributes are used.
                val printManager = tab.activity.getSystemService("print") as PrintManager
                val documentAdapter = tab.webView!!.createPrintDocumentAdapter(tab.tabControls.getText())
                printManager.print(tab.activity.getString(R.string.app_name), documentAdapter, PrintAttributes.Builder().build())
                menu.onDismiss.run()
            }
            9 -> {
                try {
                    // A null title or URL throws here, so no download is asked, but the menu still
                    // closes.
                    val title = tab.webView!!.title!!
                    val url = tab.webView!!.url!!
                    MainActivity.addBookmark(tab.activity, title, url, null, null)
                } catch (ignored: Exception) {}
                menu.onDismiss.run()
            }
            10 -> {
                // Full-page capture is offered only when a wvWholeDraw directory exists next to
                // the backup root; otherwise a notice is shown.
                val fullDrawDir = File(FileUtils.backupRootDir.parentFile, "wvWholeDraw")
                if (!fullDrawDir.exists()) {
                    PopupDialog.showMessage(tab.activity.getString(R.string.full_page_screenshot_adv), tab.activity.rootLayout)
                } else {
                    val timestamp = BrowserTab.currentTimestamp()
                    val screenshotDir = tab.activity.screenshotDir()
                    val archiveTitle = tab.tabControls.getText()
                    // The file name is the sanitized toolbar text, an underscore, the timestamp
                    // and ".png", placed in the activity's screenshot directory.
                    val title = "${MainActivity.sanitizeFileName(archiveTitle)}_$timestamp.png"
                    val file = File(screenshotDir, title)
                    val toastTask = ToastTask(tab)
                    // The capture is handed to BrowserTab.scheduleRemoval together with a
                    // ToastTask rather than run here, and the menu closes right after scheduling.
                    BrowserTab.scheduleRemoval(tab, CapturePageTask(tab, file, toastTask))
                }
                menu.onDismiss.run()
            }
            11 -> {
                menu.onDismiss.run()
                try {
                    val webView = tab.webView!!
                    val pendingUrl = webView.pendingUrl
                    // A pending URL takes precedence over the loaded one. With no loaded URL,
                    // tabTitle falls back to the toolbar text, and only the parsed host is
                    // appended to the custom filter.
                    val host = if (pendingUrl == null) Uri.parse(TabPopup.tabTitle(tab, webView.url)) else Uri.parse(pendingUrl)
                    BrowserSettings.appendCustomFilter(host.host)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            else -> {
                menu.onDismiss.run()
                try {
                    // The host comes from the page URL or, when that is null, from the toolbar
                    // text.
                    val host = Uri.parse(TabPopup.tabTitle(tab, tab.webView!!.url)).host
                    BrowserSettings.addWhitelistEntry(host)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
