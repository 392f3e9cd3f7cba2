/*
 * Runs one of several browser UI jobs chosen by an integer kind, with its inputs held in six
 * untyped slots. Kind 0 builds one card per open tab, kind 1 adds a row for a saved page, kind 2
 * adds a single media entry, kind 3 lists a page's media resources in the videos section, and any
 * other kind creates a home-screen shortcut. Each slot is cast back to its real type inside run(),
 * so the slot a caller fills must match what that kind reads. The two typed secondary constructors
 * fill the slots in the order kinds 2 and 3 expect.
 */
package app.tasks

import android.content.Context
import android.view.Gravity
import android.view.KeyEvent
import android.webkit.URLUtil
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.layout.Dimens
import app.layout.PopupDialog
import app.layout.SettingsRow
import app.layout.StyledTextView
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import java.io.File
import java.io.FileInputStream
import java.util.Locale
import kotlin.jvm.internal.Ref

/**
 * One class serves many jobs: the object is built on one thread and then run either through
 * runOnUiThread or on its own Thread, depending on the caller.
 */
class PageUiTask : Runnable {

    /**
     * Typed as KeyEvent.Callback so it can hold either host. Kinds 0 to 3 cast it to MainActivity,
     * and every other kind casts it to PopupDialog.
     */
    @JvmField
    val activity: KeyEvent.Callback
    /**
     * The six slots have no fixed meaning; each branch of run() assigns its own, and a wrong type
     * in a slot throws ClassCastException only when run() executes.
     */
    @JvmField
    val first: Any?
    @JvmField
    val second: Any?
    @JvmField
    val third: Any?
    @JvmField
    val fourth: Any?
    @JvmField
    val fifth: Any?
    @JvmField
    val sixth: Any?

    // Selects which of the task bodies in run() is executed.
    @JvmField
    val kind: Int

    /**
     * The general constructor stores every argument unchanged, so the caller decides the slot
     * layout and the kind.
     */
    constructor(
        activity: KeyEvent.Callback, first: Any?, second: Any?, third: Any?, fourth: Any?,
        fifth: Any?, sixth: Any?, kind: Int
    ) {
        this.activity = activity
        this.first = first
        this.second = second
        this.third = third
        this.fourth = fourth
        this.fifth = fifth
        this.sixth = sixth
        this.kind = kind
    }

    /**
     * The arguments are reordered into the slots: first holds xresUrl, second name, third pageUrl,
     * fourth userAgent, fifth videosSection and sixth HLSNotFound, which is exactly the order kind
     * 2 reads back.
     */
    constructor(
        activity: MainActivity, xresUrl: String, name: String, videosSection: LinearLayout,
        pageUrl: String, userAgent: String?, HLSNotFound: Runnable
    ) : this(activity, xresUrl, name, pageUrl, userAgent, videosSection, HLSNotFound, 2)

    /**
     * This maps pageUrl, pageTitle, userAgent, token, videosSection and loading to slots first to
     * sixth, with kind 3. Note that token takes slot four and videosSection slot five, matching
     * the casts in branch 3.
     */
    constructor(
        activity: MainActivity, pageUrl: String, pageTitle: String, userAgent: String,
        videosSection: LinearLayout, token: MainActivity.CancelFlag, loading: SettingsRow
    ) : this(activity, pageUrl, pageTitle, userAgent, token, videosSection, loading, 3)

    @Suppress("UNCHECKED_CAST")
    override fun run() {
        // Any kind value other than 0 to 3 falls through to the shortcut branch.
        when (kind) {
            0 -> {
                // Builds one tab card per open tab, loading its cached icon off the UI thread.
                val c = activity as MainActivity
                val item_params = this.first as LinearLayout.LayoutParams
                val text_params = this.second as RelativeLayout.LayoutParams
                val icon_params = this.third as RelativeLayout.LayoutParams
                val close_params = this.fourth as RelativeLayout.LayoutParams
                val xtabs = this.fifth as LinearLayout
                val xclose = this.sixth as RefreshTask
                // The count is read once, so if the list shrinks during the loop, the indexed read
                // throws and the catch below skips that index.
                val size = BrowserTab.openTabs.size
                for (idx in 0 until size) {
                    try {
                        val tab = BrowserTab.openTabs[idx]
                        // If the tabs panel has been closed, the whole loop stops rather than
                        // building cards for a panel that no longer exists.
                        if (c.tabsPanel == null) {
                            return
                        }
                        val folder = File(FileUtils.tempDir, tab.tabFolder)
                        // A null result means no cached icon exists for the tab's host. The card
                        // builder is then told through foundNull to draw without one.
                        val found = FileUtils.findCachedImage(tab.webView!!.currentHost)
                        val foundNull = found == null
                        // The icon goes in a Ref holder so TabItemBuilder can read the decoded
                        // drawable after this thread has moved on.
                        val iconRef = Ref.ObjectRef<RoundedBitmapDrawable?>()
                        if (!foundNull) {
                            // use closes the stream also when decoding throws.
                            FileInputStream(found).use { fis ->
                                iconRef.element = RoundedBitmapDrawableFactory.create(c.resources, fis)
                            }
                            val icon = iconRef.element as RoundedBitmapDrawable
                            // A corner radius of half the bitmap width makes a square icon round;
                            // for example, a 64 px wide bitmap gets a radius of 32.
                            icon.setCornerRadius(icon.bitmap!!.width * 0.5f)
                        }
                        // Every card is built and attached on the UI thread, one posted runnable
                        // per tab, in tab order.
                        c.runOnUiThread(
                            TabItemBuilder(
                                c, item_params, tab, folder, text_params, foundNull, icon_params,
                                iconRef, close_params, xtabs, xclose
                            )
                        )
                    } catch (ignored: Exception) {
                    }
                }
            }

            1 -> {
                // Adds a row for a saved page copy.
                val c = activity as MainActivity
                val icon = this.first as File
                val title = this.second as String
                val titleFile = this.third as File
                val urlFile = this.fourth as File
                val folder = this.fifth as File
                val url = this.sixth as String
                // The values -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                val lp = LinearLayout.LayoutParams(-1, -2)
                lp.setMargins(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding)
                // Views are created and added directly here, so this kind has to be run on the UI
                // thread.
                val linearLayout = TouchTrackingLayout(c)
                linearLayout.gravity = Gravity.CENTER_VERTICAL
                linearLayout.orientation = LinearLayout.HORIZONTAL
                linearLayout.layoutParams = lp
                // An icon file of 15 bytes or fewer is treated as having no icon, and the title
                // letter is used instead.
                if (icon.length() > 15L) {
                    val imageThumb = ImageView(c)
                    imageThumb.minimumWidth = Dimens.dpToPxInt(50)
                    imageThumb.minimumHeight = imageThumb.minimumWidth
                    Dimens.elevation.applyElevation(imageThumb, 5f)
                    imageThumb.setBackgroundResource(R.drawable.border)
                    val lp2 = LinearLayout.LayoutParams(imageThumb.minimumWidth, imageThumb.minimumHeight)
                    lp2.setMargins(Dimens.margin, Dimens.margin, Dimens.margin, Dimens.margin)
                    imageThumb.layoutParams = lp2
                    linearLayout.addView(imageThumb)
                    // The thumbnail is filled in later by a BrowserTask of kind 5 on its own
                    // thread, so the row shows an empty bordered box until that finishes.
                    Thread(BrowserTask(c, imageThumb, icon, 5)).start()
                } else {
                    // Without a stored icon, the first letter of the title is shown instead.
                    val textLabel = StyledTextView.createTitleView(c)
                    // The title must be non-empty, because title[0] throws on an empty string.
                    textLabel.text = "" + title[0]
                    textLabel.minimumWidth = Dimens.dpToPxInt(50)
                    textLabel.minimumHeight = textLabel.minimumWidth
                    Dimens.elevation.applyElevation(textLabel, 5f)
                    val lp2 = LinearLayout.LayoutParams(textLabel.minimumWidth, textLabel.minimumHeight)
                    lp2.setMargins(Dimens.margin, Dimens.margin, Dimens.margin, Dimens.margin)
                    textLabel.layoutParams = lp2
                    linearLayout.addView(textLabel)
                }
                val labelContainer = LinearLayout(c)
                labelContainer.gravity = Gravity.CENTER_VERTICAL
                labelContainer.orientation = LinearLayout.VERTICAL
                labelContainer.layoutParams = LinearLayout.LayoutParams(-1, -2)
                (labelContainer.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.padding, 0, 0, 0)
                val nameLabel: TextView = StyledTextView(c, title, StatusBarTheme.getAccentColor(), 15f, 1f).apply { maxLines = 2 }
                labelContainer.addView(nameLabel)
                linearLayout.addView(labelContainer)
                linearLayout.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding)
                linearLayout.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][9])
                // The alpha is on a 0 to 255 scale, so 230 leaves the background slightly
                // see-through.
                linearLayout.background.alpha = 230
                // A tap opens the saved copy from its title, URL and icon files, while a long
                // press offers actions on its URL and folder.
                linearLayout.setOnClickListener(SectionClickListener(c, titleFile, urlFile, icon, folder))
                linearLayout.setOnLongClickListener(LongPressMenuListener(linearLayout, c, url, folder, title))
                // This throws if the saved pages layout is not currently shown.
                c.savedPagesLayout!!.addView(linearLayout)
            }

            2 -> {
                val c = activity as MainActivity
                val xresUrl = this.first as String
                val name = this.second as String
                val videosSection = this.fifth as LinearLayout
                val pageUrl = this.third as String
                val userAgent = this.fourth as String?
                val HLSNotFound = this.sixth as Runnable
                // The entry opens through a UrlClickListener, which is given HLSNotFound to run as
                // its fallback.
                c.addMediaEntry(
                    xresUrl, name, "media", videosSection,
                    UrlClickListener(xresUrl, pageUrl, userAgent, c, HLSNotFound, name), true, pageUrl
                )
            }

            3 -> {
                // Collects media resources intercepted by the current page and lists them.
                val c = activity as MainActivity
                val pageUrl = this.first as String
                val pageTitle = this.second as String
                val userAgent = this.third as String
                val videosSection = this.fifth as LinearLayout
                val token = this.fourth as MainActivity.CancelFlag
                val loading = this.sixth as SettingsRow
                // Both the current tab and its WebView must be non-null, or this throws before any
                // scanning begins.
                val tab = c.currentTab!!
                val web = tab.webView!!
                var foundVideo = false
                try {
                    // Pages on facebook.com are not scanned, but resources already in
                    // resourceUrls are still listed below.
                    if (!web.currentHost.contains("facebook.com")) {
                        var idx = 0
                        // The scan stops early as soon as the tab is closed, and it rereads the
                        // list size on every pass.
                        while (idx < web.resourceUrls.size && !web.tab.closed) {
                            val entry = web.resourceUrls[idx++]
                            if (web.resourceUrls.contains(entry)) continue
                            val lowered = entry.lowercase(Locale.getDefault())
                            when {
                                lowered.contains(".m3u8") -> {
                                    foundVideo = true; web.resourceUrls.add(0, entry)
                                }
                                lowered.contains(".mp4") -> {
                                    if (foundVideo) break; web.resourceUrls.add(0, entry)
                                }
                                lowered.contains(".webm") -> {
                                    if (foundVideo) break; web.resourceUrls.add(0, entry)
                                }
                                lowered.contains(".vp9") -> {
                                    if (foundVideo) break; web.resourceUrls.add(0, entry)
                                }
                                lowered.contains(".mp3") -> {
                                    if (foundVideo) break; web.resourceUrls.add(0, entry)
                                }
                                lowered.contains(".m2ts") || lowered.contains(".avi") || lowered.contains(".mkv") -> {
                                    if (foundVideo) break; web.resourceUrls.add(0, entry)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                    // A failure during the scan is only logged; the listing below still runs.
                    e.printStackTrace()
                }
                // Entries are only built while the media dialog is open.
                if (c.mediaDialog != null) {
                    // This reads the list through currentTab again rather than through the web
                    // variable, so it follows whichever tab is current at this moment.
                    for (xresUrl in c.currentTab!!.webView!!.resourceUrls) {
                        val lowerUrl = xresUrl.lowercase(Locale.getDefault())
                        val nameHolder = Ref.ObjectRef<String>()
                        // The file name is guessed from the URL alone, with no content disposition
                        // or MIME type, and then passed through sanitizeFileName.
                        val guessedName = URLUtil.guessFileName(xresUrl, null, null)
                        nameHolder.element = MainActivity.sanitizeFileName(guessedName)
                        when {
                            // Any URL containing .m3u8 takes this branch, whether or not the
                            // guessed name ends with it.
                            nameHolder.element.endsWith(".m3u8") || lowerUrl.endsWith(".m3u8") || lowerUrl.contains(".m3u8") -> {
                                // HLS streams are saved as a single .ts file named after the page.
                                nameHolder.element = MainActivity.sanitizeFileName(pageTitle) + ".ts"
                                // For example, a page titled "Clip" first becomes the sanitized
                                // title plus .ts, and adjustExtension then gets the final say
                                // using the lowercased URL.
                                nameHolder.element = MainActivity.adjustExtension(nameHolder.element, lowerUrl)
                                // The name is passed in its Ref holder, so the posted runnable
                                // reads the value as it stands when it runs.
                                c.runOnUiThread(DispatchRunnable(c, xresUrl, nameHolder, videosSection))
                            }
                            else -> c.addDownloadEntry(xresUrl, lowerUrl, nameHolder.element, pageUrl, userAgent, videosSection)
                        }
                    }
                    // Kind 15 receives the cancel flag and the loading row. It is posted after
                    // every per-URL runnable above, so it runs after them on the UI thread.
                    c.runOnUiThread(DispatchRunnable(c, token, videosSection, loading, 15))
                }
            }

            else -> {
                // Here the slots hold two Ref holders, a Context, the helper itself and two
                // strings, cast in that order into addHomeShortcut.
                ShortcutHelper.addHomeShortcut(
                    activity as PopupDialog, first as Ref.ObjectRef<*>, second as Ref.ObjectRef<*>,
                    third as Context, fourth as ShortcutHelper, fifth as String, sixth as String
                )
            }
        }
    }
}
