package br.marcelo.monumentbrowser

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.webkit.CookieManager

import app.tasks.FileActionTask
import app.tasks.FileUtils
import app.util.FileScanner
import br.marcelo.monumentbrowser.downloadService.DownloadService

import java.io.File
import java.net.URL

/**
 * Download bookkeeping: runs the next queued download when nothing else is listed, and tells the
 * system about finished files.
 */
class Notifier {

    // Lets the media scanner index a finished download so galleries and players list it.
    fun notifyDone(activity: MainActivity, file: File) {
        try {
            val intent = Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE")
            intent.data = Uri.fromFile(file)
            activity.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        private val handler = Handler(Looper.getMainLooper())

        // Queue folder handed to FileActionTask and not yet deleted by it, so a second refresh
        // does not start it twice.
        private var replaying: File? = null

        /**
         * Posted to the UI thread, so it runs after rows already posted for removal. When no
         * download is listed, the oldest folder of DownloadUtils.getQueueDir() is started.
         */
        @JvmStatic
        fun refresh() {
            handler.post { startNext() }
        }

        // Called by every download thread when it ends, whether it succeeded or not.
        @JvmStatic
        fun finish() {
            DownloadService.jobFinished()
            refresh()
        }

        private fun startNext() {
            if (DownloadUtils.downloads.isNotEmpty() || FileScanner.instance == null) {
                return
            }

            if (replaying != null && replaying!!.exists()) {
                return
            }

            val next = DownloadUtils.getQueueDir().listFiles()
                ?.filter { it.isDirectory }
                ?.minByOrNull { it.lastModified() }
                ?: return
            replaying = next
            // FileActionTask kind 0 reads URL, PATH and referer and sends them to DownloadService.
            Thread(FileActionTask(next, 0)).start()
        }
    }

    /** One HLS download: the playlist, its target file and the row that shows it. */
    class HlsDownload(
        @JvmField var url: String,
        @JvmField var file: File,
        @JvmField var referrer: String?,
        @JvmField var activity: MainActivity,
        @JvmField var download: DownloadState
    ) {
        @JvmField var context: Context = activity
        @JvmField var threadCount = 1
        // bytes of all segments so far, summed by DispatchRunnable case 1
        @JvmField var byteCount = 0L
        @JvmField var notificationId = download.notificationId
        @JvmField var stopRequested = false
        @JvmField var entry = Entry(download.container)

        init {
            download.controller = this
        }

        // The restart in DownloadRetryTask passes no referrer.
        constructor(context: Context, file: File, url: String, activity: MainActivity, download: DownloadState)
            : this(url, file, null, activity, download) {
            this.context = context
        }

        class Entry(@JvmField var view: View?)

        /** One segment; range is null when the whole URL is the segment. */
        class HlsSource(@JvmField var url: String, @JvmField var range: Range?) {
            // inclusive byte offsets, as sent in a Range header
            class Range(@JvmField var start: Long, @JvmField var end: Long)
        }

        class PlaylistParser {
            /**
             * Lists the segments of an .m3u8 in playlist order. A master playlist is followed to
             * its first variant. Relative URIs are resolved against the playlist URL.
             */
            fun parse(uri: Uri, referrer: String?): ArrayList<HlsSource> {
                val source = uri.toString()
                val text = FileUtils.fetchText(source, CookieManager.getInstance().getCookie(source), referrer,
                    BrowserSettings.UserAgent.userAgent)
                val base = URL(source)
                val list = ArrayList<HlsSource>()
                var range: HlsSource.Range? = null
                // A BYTERANGE without "@offset" starts right after the previous one.
                var nextStart = 0L
                var variant = false
                var mapAdded = false

                for (raw in text.lines()) {
                    val line = raw.trim()

                    if (line.startsWith("#EXT-X-STREAM-INF")) {
                        variant = true
                    } else if (line.startsWith("#EXT-X-BYTERANGE:")) {
                        val parts = line.substring(17).split("@")
                        val length = parts[0].trim().toLong()
                        val start = if (parts.size > 1) parts[1].trim().toLong() else nextStart
                        range = HlsSource.Range(start, start + length - 1)
                        nextStart = start + length
                    } else if (line.startsWith("#EXT-X-MAP:") && !mapAdded) {
                        // fMP4 streams need their init section in front of the first segment.
                        val mapUri = Regex("URI=\"([^\"]*)\"").find(line)?.groupValues?.get(1)

                        if (mapUri != null) {
                            list.add(HlsSource(URL(base, mapUri).toString(), null))
                            mapAdded = true
                        }
                    } else if (line.isNotEmpty() && !line.startsWith("#")) {
                        val segmentUrl = URL(base, line).toString()

                        if (variant) {
                            return parse(Uri.parse(segmentUrl), referrer)
                        }

                        list.add(HlsSource(segmentUrl, range))
                        range = null
                    }
                }

                return list
            }
        }
    }
}
