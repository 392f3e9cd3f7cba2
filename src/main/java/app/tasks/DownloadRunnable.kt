/*
 * Starts a download of one URL under a name read from a CustomHomeView, then closes a PopupDialog.
 * The constructor used fixes the mode for the object's lifetime. Mode 0 builds a system download
 * request that carries the user agent and any WebView cookies for the URL. Mode 1 passes
 * DownloadUtils a path inside the activity's download directory.
 */
package app.tasks

import android.app.DownloadManager
import android.net.Uri
import android.os.Environment
import android.webkit.CookieManager
import app.layout.CustomHomeView
import app.layout.PopupDialog
import br.marcelo.monumentbrowser.DownloadUtils
import br.marcelo.monumentbrowser.MainActivity
import java.io.File

// Mode 0 hands the download to the system DownloadManager, mode 1 to the app's own downloader.
class DownloadRunnable : Runnable {
    private val filename: CustomHomeView
    private val mode: Int
    private val activity: MainActivity
    private val menu: PopupDialog
    private val url: String
    private val userAgent: String?

    constructor(
        activity: MainActivity,
        filename: CustomHomeView,
        url: String,
        userAgent: String?,
        menu: PopupDialog,
    ) : super() {
        this.mode = 0

        this.activity = activity
        this.filename = filename
        this.url = url
        this.userAgent = userAgent
        this.menu = menu
    }

    /**
     * Both constructors take the same types, so only the argument order, with the menu passed
     * first here, selects mode 1.
     */
    constructor(
        menu: PopupDialog,
        activity: MainActivity,
        filename: CustomHomeView,
        url: String,
        userAgent: String?,
    ) : super() {
        this.mode = 1

        this.menu = menu
        this.activity = activity
        this.filename = filename
        this.url = url
        this.userAgent = userAgent
    }

    override fun run() {
        if (this.mode == 0) {
            // The title and the description both show the same name.
            val title = filename.value
            val description = filename.value
            try {
                activity.getDownloadDir()
                val manager = activity.getSystemService("download") as DownloadManager
                val request = DownloadManager.Request(Uri.parse(url))
                request.setAllowedNetworkTypes(3)
                request.setAllowedOverRoaming(false)
                request.setTitle(title)
                request.setDescription(description)
                request.setVisibleInDownloadsUi(true)
                // The file goes into an Orion subfolder of the public Downloads directory, under
                // the sanitized name.
                request.setDestinationInExternalPublicDir(
                    Environment.DIRECTORY_DOWNLOADS,
                    "Orion/" + MainActivity.sanitizeFileName(filename.value),
                )
                request.setNotificationVisibility(1)
                // Cookies are looked up for this URL so the download keeps the browser session; a
                // null or empty result adds no Cookie header.
                val cookie = CookieManager.getInstance().getCookie(url)
                if (userAgent != null) {
                    request.addRequestHeader("User-Agent", userAgent)
                }
                if (cookie != null && cookie.length > 0) {
                    request.addRequestHeader("Cookie", cookie)
                }
                manager.enqueue(request)
            } catch (e: Exception) {
                // Failures while enqueuing the download are ignored.
            }
            // Placed after the try/catch, so the menu closes even when enqueuing throws.
            menu.dismiss()
        } else {
            // No catch on this path, so an exception from createDownloadEntry leaves run, but only
            // after the menu is dismissed.
            menu.dismiss()
            DownloadUtils.createDownloadEntry(
                File(
                    activity.getDownloadDir(),
                    MainActivity.sanitizeFileName(filename.value),
                ).path,
                url,
                userAgent,
                false,
            )
        }
    }
}
