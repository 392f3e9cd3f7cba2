/*
 * Manages one browser tab as a CoordinatorLayout that stacks a page WebView under a collapsing
 * address bar, and moves the tab between three forms: a full-screen current page, a scaled-down
 * card in the tab strip, and a small floating card that can also sit in its own overlay window.
 * Every constructor runs setUp, which appends the tab to the shared openTabs list; close and
 * release take it out and free its WebViews, and several moves re-add the tab so the one last
 * brought forward sits at the end. TabHistory keeps up to maxTabs WebViews per tab when the page
 * cache setting is on, so back and forward can swap whole views instead of reloading. Archived
 * pages are folders of small URL, TITLE and ICON files, while history entries are single files;
 * part of this work runs on the shared TaskPool threads. The nested touch classes drag, dismiss
 * and resize cards.
 */
package br.marcelo.monumentbrowser

import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.PixelFormat
import android.net.Uri
import android.os.Build
import android.speech.tts.TextToSpeech
import android.text.TextUtils
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.ValueCallback
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.webkit.WebSettingsCompat
import androidx.webkit.WebViewFeature

import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

import app.tasks.CloseTabClickListener
import app.tasks.TabSaveTask
import app.tasks.ClosePanelTask
import app.tasks.FileUtils
import app.tasks.BrowserTask
import app.tasks.JsBridge
import app.tasks.KeyboardToggleListener
import app.tasks.MainActivityTask
import app.tasks.MaintenanceAction
import app.tasks.MultiActionRunnable
import app.layout.NoOpClickListener
import app.tasks.PageLongClickListener
import app.tasks.TabReloadClickListener
import app.tasks.SwitchRunnable
import app.tasks.ReloadRunnable
import app.tasks.ResetOnClickListener
import app.tasks.RunnableWrapperTask
import app.tasks.SelfRemovingRunnable
import app.tasks.SpeechInitTask
import app.tasks.TabActionTask
import app.tasks.AddTabTask
import app.tasks.TabFolderTask
import app.tasks.FolderTask
import app.tasks.TabPauser
import app.tasks.TaskPool
import app.tasks.StatusBarTheme
import app.tasks.ArchivePageAction
import app.layout.Dimens
import app.layout.PopupDialog
import app.layout.SettingsRow
import app.layout.StyledTextView
import app.layout.TouchCallback

import java.io.File
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class BrowserTab : CoordinatorLayout {
    companion object {
        /**
         * Height in pixels given to the app bar's layout params. When the toolbar is set not to
         * scroll, it is also the web view's bottom margin, so the page ends above the bar.
         */
        @JvmField
        var barHeight = 40
        /**
         * Must be assigned before the first tab is built, because setUp adds every new tab here.
         * Tabs brought forward by showAsCard's click, shrinkIntoStrip or minimize are removed and
         * re-added, so the most recently handled tab is last. closeAll empties the list and close
         * removes one tab.
         */
        lateinit var openTabs: ArrayList<BrowserTab>
        @JvmField
        var pendingRunnables: HashMap<String, Runnable> = HashMap()
        @JvmField
        var pending = false
        /**
         * Script sessions that reportProgress runs in each tab's page. setUp adds the current
         * session once, and while a session is current, new tabs start in theme 1.
         */
        @JvmField
        var activeScripts: ArrayList<JsScripts> = ArrayList()
        /**
         * One text-to-speech engine shared by all tabs. stopSpeech shuts it down and clears it, so
         * the next use has to build a new one.
         */
        @JvmField
        var speech: TextToSpeech? = null
        /**
         * Shared instance of EmptyValueCallback, for calls whose String result is ignored.
         */
        @JvmField
        var emptyCallback: EmptyValueCallback = EmptyValueCallback()

        /**
         * stop and shutdown sit in separate try blocks, so a failing stop still lets the engine
         * shut down. tts and speech!! are the same engine, read before speech is set to null.
         */
        @JvmStatic
        fun stopSpeech() {
            speech?.let { tts ->
                try {
                    tts.stop()
                } catch (ignored: Exception) {
                }

                try {
                    speech!!.shutdown()
                } catch (ignored: Exception) {
                }

                speech = null
            }
        }

        /**
         * Builds the time part of names such as host_yyyyMMdd_HHmmss, using the default locale.
         * Two saves for the same host within one second get the same name, and archiveTab then
         * reuses the folder that already exists.
         */
        @JvmStatic
        fun currentTimestamp(): String {
            return SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        }

        /**
         * Copies openTabs newest-first (the last entry becomes the first) and empties the shared
         * list at once. It then posts one TabActionTask per tab to that tab's activity UI thread.
         * Looping over the copy keeps the loop independent of whatever the posted tasks later do
         * to openTabs.
         */
        @JvmStatic
        fun closeAll() {
            val tabsCopy = ArrayList<BrowserTab>()
            val count = openTabs.size
            for (i in count - 1 downTo 0) {
                tabsCopy.add(openTabs[i])
            }
            openTabs.clear()
            for (i in 0 until count) {
                val tab = tabsCopy[i]
                tab.activity.runOnUiThread(TabActionTask(tab, 0))
            }
        }

        /**
         * Ignores tabs that are already closed or not in openTabs. Otherwise the tab leaves
         * openTabs at once, and AddTabTask receives its former index and the callback. That task
         * goes to TabPauser with 0, the slot that restoreFromBackground fills with
         * tabRestoreDelay, on a new thread.
         */
        @JvmStatic
        fun scheduleRemoval(tab: BrowserTab, callback: Runnable) {
            if (tab.closed) {
                return
            }
            val index = openTabs.indexOf(tab)
            if (index == -1) {
                return
            }
            openTabs.remove(tab)
            val task = AddTabTask(index, tab, callback)
            Thread(TabPauser(0, task)).start()
        }

        /**
         * Returns true only when the tab sits in a holder whose tag is a WindowManager, which is
         * how showAsCard marks its overlay window. The tab then leaves the holder, the extra
         * button showAsCard put into the controls is removed, the controls' margin goes back to 0,
         * and the window is removed. Clearing the tag makes a second call return false. A missing
         * parent, a missing tag or any exception also returns false.
         */
        @JvmStatic
        fun detachFromWindow(tab: BrowserTab): Boolean {
            try {
                val wrapper = tab.parent as ViewGroup? ?: return false
                if (wrapper.tag == null) {
                    return false
                } else {
                    wrapper.removeView(tab)
                    val controls = tab.tabControls
                    controls.placeholder?.let {
                        controls.removeView(it)
                    }
                    controls.updateMargins(0)
                    controls.placeholder = null
                    (wrapper.tag as WindowManager).removeView(wrapper)
                    wrapper.tag = null
                    return true
                }
            } catch (ignored: Exception) {
                return false
            }
        }

        /**
         * Puts a saved tab back into the strip as a card: at index 0, scaled to 0.7, with the
         * content layout's measured width. Outside low RAM mode the controls get the card's click
         * handler. In low RAM mode a MultiActionRunnable for the URL host starts instead, skipped
         * if parsing throws. The last three calls must stay in this order: applyLayoutParams can
         * add the bars back as children, and layoutWebView removes them again and puts the page
         * below the controls.
         */
        @JvmStatic
        fun restoreTab(tab: BrowserTab, url: String?, title: String, preview: File?) {
            tab.setBackgroundResource(StatusBarTheme.drawableSets[tab.themeIndex][0])
            val clickListener = tab.buildTabCard(url, title, preview)
            tab.layoutParams.width = tab.activity.contentLayout.measuredWidth
            tab.scaleX = 0.7f
            tab.scaleY = 0.7f
            tab.translationY = 0f
            tab.translationX = 0f
            tab.tabStrip!!.addView(tab, 0)
            Dimens.elevation.applyElevation(tab, Dimens.padding.toFloat())
            tab.tabControls.setText(title)
            if (!BrowserSettings.lowRamMode) {
                tab.tabControls.setOnClickListener(clickListener)
            } else {
                try {
                    val controlBar = tab.tabControls
                    val host = Uri.parse(url).host
                    Thread(MultiActionRunnable(10, controlBar, host)).start()
                } catch (ignored: Exception) {
                }
            }
            tab.hideChrome()
            tab.applyLayoutParams()
            tab.layoutWebView()
        }

        /**
         * Builds the read-mode bar inside the tab's address bar view. From left to right it holds
         * font size down, the size label, font size up, then rows wired to ArchivePageAction,
         * SpeechInitTask, the close listeners and ClosePanelTask, and last a row that runs
         * ReloadRunnable. Each SettingsRow gets an icon code and a click task.
         */
        @JvmStatic
        fun buildToolbar(tab: BrowserTab, fontFamily: String) {
            val params = RelativeLayout.LayoutParams(-1, -1)
            val toolbar = LinearLayout(tab.activity)
            Dimens.elevation.applyElevation(toolbar, 10f)
            toolbar.gravity = 21
            toolbar.layoutParams = params
            toolbar.orientation = LinearLayout.HORIZONTAL
            val padding = Dimens.padding
            toolbar.setPadding(padding, 0, padding, 0)
            // With accentIndex 0 the bar uses a fixed color. Any other accent uses column 1 of
            // this tab's row in StatusBarTheme.statusColors.
            toolbar.setBackgroundColor(if (StatusBarTheme.accentIndex == 0) -395800 else StatusBarTheme.statusColors[tab.themeIndex][1])
            tab.toolbarView.addView(toolbar)
            val fontSizeState = MainActivity.FontSizeState()
            fontSizeState.sizeOffset = BrowserSettings.getReadModePageSize()
            val fontLabel = StyledTextView(tab.activity, StatusBarTheme.statusColors[tab.themeIndex][2])
            fontLabel.alpha = 0.7f
            // The label shows the stored offset plus 15, so an offset of 3 reads "18px". Both size
            // tasks get this same FontSizeState and label, so each can change both.
            fontLabel.text = (fontSizeState.sizeOffset + 15).toString() + "px"
            val fontDecrease = SettingsRow(tab.activity, 58831)
            fontDecrease.setPadding(Dimens.padding)
            fontDecrease.alpha = 0.7f
            fontDecrease.clickAction = ReadModeDecreaseTask(tab, fontDecrease, fontSizeState, fontLabel)
            toolbar.addView(fontDecrease)
            toolbar.addView(fontLabel)
            val fontIncrease = SettingsRow(tab.activity, 58830)
            fontIncrease.setPadding(Dimens.padding)
            fontIncrease.alpha = 0.7f
            fontIncrease.clickAction = ReadModeIncreaseTask(tab, fontIncrease, fontSizeState, fontLabel)
            toolbar.addView(fontIncrease)
            val row1 = SettingsRow(tab.activity, 57704)
            row1.alpha = 0.7f
            row1.setPadding(Dimens.padding)
            // The cast assumes SettingsRow already carries LinearLayout params. Editing the
            // fetched object sets the left margin without calling setLayoutParams again.
            val p1 = row1.layoutParams as LinearLayout.LayoutParams
            p1.setMargins(Dimens.padding, 0, 0, 0)
            row1.clickAction = ArchivePageAction(tab, row1)
            toolbar.addView(row1)
            val row2 = SettingsRow(tab.activity, 58128)
            row2.setPadding(Dimens.padding)
            row2.alpha = 0.7f
            val p2 = row2.layoutParams as LinearLayout.LayoutParams
            p2.setMargins(Dimens.padding, 0, 0, 0)
            row2.clickAction = SpeechInitTask(tab, row2, row2, fontFamily)
            toolbar.addView(row2)
            val row3 = SettingsRow(tab.activity, 58336)
            row3.setPadding(Dimens.padding)
            row3.alpha = 0.8f
            val p3 = row3.layoutParams as LinearLayout.LayoutParams
            p3.setMargins(Dimens.padding, 0, 0, 0)
            row3.setOnClickListener(CloseTabClickListener(tab))
            row3.setOnLongClickListener(PageLongClickListener(tab))
            toolbar.addView(row3)
            val row4 = SettingsRow(tab.activity, 58835)
            row4.setPadding(Dimens.padding)
            row4.alpha = 0.8f
            val p4 = row4.layoutParams as LinearLayout.LayoutParams
            p4.setMargins(Dimens.padding, 0, 0, 0)
            row4.clickAction = ClosePanelTask(tab, row4)
            toolbar.addView(row4)
            // The same ReloadRunnable is queued in Dimens.pendingActions, wrapped in
            // SelfRemovingRunnable, and is also run by row5 through RunnableWrapperTask.
            val actionRunnable = ReloadRunnable(tab, toolbar)
            val tracked = SelfRemovingRunnable(actionRunnable)
            Dimens.pendingActions.add(tracked)
            val row5 = SettingsRow(tab.activity, 57676)
            row5.setPadding(Dimens.padding)
            row5.alpha = 0.7f
            val p5 = row5.layoutParams as LinearLayout.LayoutParams
            // row5 is set apart from its neighbours by iconSize instead of padding.
            p5.setMargins(Dimens.iconSize, 0, 0, 0)
            row5.clickAction = RunnableWrapperTask(row5, actionRunnable)
            toolbar.addView(row5)
            // A click listener makes the toolbar clickable, so taps on its empty space are
            // consumed here instead of reaching the views behind it.
            toolbar.setOnClickListener(NoOpClickListener())
        }
    }

    /**
     * The page on screen. TabHistory swaps it for kept pages, and release sets it to null, after
     * which webView!! calls throw.
     */
    @JvmField
    var webView: MonumentWebView? = null
    /**
     * Set in setUp, as are tabControls, appBar and collapsingBar. collapsingBar holds toolbarView
     * from setUp until release and moves between appBar and alternateAppBar.
     */
    lateinit var toolbarView: AddressBarView
    lateinit var tabControls: TabView
    lateinit var appBar: AppBarLayout
    /**
     * Bottom bar used when the toolbar isn't hidden. applyLayoutParams creates it lazily and sets
     * it back to null when switching to the top bar.
     */
    @JvmField
    var alternateAppBar: BottomBarLayout? = null
    lateinit var collapsingBar: CollapsingToolbarLayout
    /**
     * applyLayoutParams rebuilds these three params objects on every call. layoutWebView also
     * rebuilds webViewParams, and TabHistory hands it to each WebView it brings in.
     */
    lateinit var appBarParams: AppBarLayout.LayoutParams
    lateinit var appBarLayoutParams: CoordinatorLayout.LayoutParams
    lateinit var webViewParams: CoordinatorLayout.LayoutParams
    /**
     * Null after the single-argument and folder-only constructors until a caller sets it, as
     * expandFromTab does. reattach, minimize, shrinkIntoStrip and restoreTab use it with !!.
     */
    @JvmField
    var tabStrip: TabStrip? = null
    @JvmField
    var tabContainer: ViewGroup? = null
    @JvmField
    var tabFolder: String? = null
    /**
     * True while the tab is a floating card from showAsCard. close then detaches any overlay
     * window first.
     */
    @JvmField
    var overlayShown = false
    /**
     * Set by close. scheduleRemoval ignores a closed tab.
     */
    @JvmField
    var closed = false
    @JvmField
    var pendingSnap = false
    /**
     * Copied from desktopUserAgent at construction. The agent itself is applied by
     * configureSettings from the .dsk marker.
     */
    @JvmField
    var forceDesktop = false

    /**
     * Index into StatusBarTheme's statusColors and drawableSets. applyLightTheme sets 0 and
     * applyDarkTheme sets 1, and setUp forces 1 while a script session is current.
     */
    @JvmField
    var themeIndex = StatusBarTheme.themeIndex
    lateinit var tabHistory: TabHistory
    lateinit var stateSaver: JsBridge
    @JvmField
    var dataDir: File? = null
    /**
     * Layer laid over the card that catches taps and swipes. buildTabCard and switchToTabMode
     * create a new one, and showAsCard and expandFromCard remove it.
     */
    @JvmField
    var overlayView: SwipeTouchLayout? = null
    lateinit var activity: MainActivity

    /**
     * Sets up a tab for a folder under tempDir, creating the folder if needed.
     * configureSettings(false) then reapplies the desktop agent when the folder holds a .dsk
     * marker. tabStrip and tabContainer stay null here.
     */
    constructor(activity: MainActivity, tabFolder: String?) : super(activity, null) {
        this.activity = activity
        this.forceDesktop = BrowserSettings.desktopUserAgent
        this.tabFolder = tabFolder
        closed = false
        File(FileUtils.tempDir, tabFolder).mkdirs()
        setUp()
        configureSettings(false)
    }

    /**
     * Used when the strip and container are known up front. No folder is created here;
     * TabFolderTask gets the tab on a new thread once setUp has built the views.
     */
    constructor(
        activity: MainActivity,
        tabFolder: String?,
        tabStrip: TabStrip,
        container: ConstraintLayout
    ) : super(activity, null) {
        this.activity = activity
        this.tabFolder = tabFolder
        this.tabStrip = tabStrip
        tabContainer = container
        forceDesktop = BrowserSettings.desktopUserAgent
        setUp()
        Thread(TabFolderTask(this)).start()
    }

    /**
     * Leaves tabFolder, tabStrip and tabContainer null, and starts TabFolderTask on a new thread
     * before setUp runs. expandFromTab sets the strip and container afterwards.
     */
    constructor(activity: MainActivity) : super(activity, null) {
        this.activity = activity
        this.forceDesktop = BrowserSettings.desktopUserAgent
        Thread(TabFolderTask(this)).start()
        setUp()
    }

    /**
     * When the WebView feature is available, forces dark rendering on the current page and on
     * every page TabHistory keeps, since goBack and goForward can bring those pages back into
     * view. applyTheme then restyles the tab.
     */
    fun applyDarkTheme() {
        themeIndex = 1
        webView!!.setBackgroundColor(Color.BLACK)
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView!!.getSettings(), WebSettingsCompat.FORCE_DARK_ON)
            if (tabHistory.tabs.size > 0) {
                for (i in 0 until tabHistory.tabs.size) {
                    WebSettingsCompat.setForceDark(
                        tabHistory.tabs[i].getSettings(),
                        WebSettingsCompat.FORCE_DARK_ON
                    )
                }
            }
        }
        applyTheme()
    }

    /**
     * Mirrors applyDarkTheme with theme 0, a white background and force dark turned off.
     */
    fun applyLightTheme() {
        themeIndex = 0
        webView!!.setBackgroundColor(Color.WHITE)
        if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
            WebSettingsCompat.setForceDark(webView!!.getSettings(), WebSettingsCompat.FORCE_DARK_OFF)
            if (tabHistory.tabs.size > 0) {
                for (i in 0 until tabHistory.tabs.size) {
                    WebSettingsCompat.setForceDark(
                        tabHistory.tabs[i].getSettings(),
                        WebSettingsCompat.FORCE_DARK_OFF
                    )
                }
            }
        }
        applyTheme()
    }

    /**
     * Reads the URL and title on the calling thread, then queues the file writing on
     * TaskPool.defaultPool. The task makes host_timestamp under cookiesDir with URL, TITLE and
     * ICON files. ICON is a copy of the cached site image, or the text "0" when there is none.
     * FolderTask then runs on the UI thread with the new folder. Titles of one character or fewer
     * become "...", and any failure is swallowed.
     */
    fun archiveTab() {
        try {
            val uri = Uri.parse(webView!!.getUrl())
            var title = webView!!.getTitle()
            if (title.length <= 1) {
                title = "..."
            }
            // The task captures this val, fixed before the task runs on a worker thread.
            val safeTitle = title
            val saveTask = object : Runnable {
                override fun run() {
                    try {
                        val folder =
                            File(FileUtils.cookiesDir, uri.host + "_" + currentTimestamp())
                        if (!folder.exists()) {
                            folder.mkdirs()
                        }
                        val urlFile = File(folder, "URL")
                        val iconFile = File(folder, "ICON")
                        val titleFile = File(folder, "TITLE")
                        urlFile.createNewFile()
                        titleFile.createNewFile()
                        FileUtils.writeFile(titleFile, safeTitle)
                        FileUtils.writeFile(urlFile, uri.toString())
                        val cachedIcon = FileUtils.findCachedImage(uri.host)
                        if (cachedIcon != null) {
                            FileUtils.copyFile(cachedIcon, iconFile)
                        } else {
                            FileUtils.writeFile(iconFile, "0")
                        }
                        activity.runOnUiThread(FolderTask(activity, folder, 0))
                    } catch (ignored: Exception) {
                    }
                }
            }
            // start the shared worker threads on first use, then queue the task
            val pool = TaskPool.defaultPool
            if (!pool.running) {
                pool.running = true
                var workers = pool.workers
                // Starts exactly pool.workers threads: with 3 workers the loop sees 2, 1 and 0,
                // then stops at -1.
                while (--workers >= 0) {
                    Thread(SwitchRunnable(0, pool)).start()
                }
            }
            // pool.tasks is locked because the pool's other threads hold the same list.
            synchronized(pool.tasks) { pool.tasks.add(saveTask) }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Marks the tab closed first, so scheduleRemoval ignores it. The cache is cleared only when
     * openTabs holds a single tab. An overlay window is removed, the controls leave the activity's
     * controls layer, and the page is blanked and stopped, with errors ignored. The tab then
     * leaves openTabs under the list's lock, release frees the views, and the tab's temp folder is
     * deleted on a new thread.
     */
    fun close() {
        closed = true
        if (openTabs.size == 1) {
            webView!!.clearCache(true)
        }
        if (overlayShown) {
            detachFromWindow(this)
        }
        activity.controlsLayer.removeView(tabControls)
        try {
            webView!!.loadUrl("about:blank")
            webView!!.stopLoading()
            webView!!.visitedUrls.clear()
        } catch (ignored: Exception) {
        }
        synchronized(openTabs) { openTabs.remove(this) }
        release()
        Thread(object : Runnable {
            override fun run() {
                FileUtils.deleteRecursively(File(FileUtils.tempDir, tabFolder))
            }
        }).start()
    }

    fun release() {
        (parent as? ViewGroup)?.removeView(this)
        // Drops the tab's children and destroys every WebView that TabHistory kept. It then
        // destroys the current view unless that view reports it is already destroyed, and clears
        // its URL sets. An exception skips the rest of the try block, but webView is still set to
        // null at the end.
        removeAllViews()
        tabHistory.destroyAll()
        try {
            val view = webView!!
            if (!view.destroyed) {
                view.clearHistory()
                webView!!.destroyDrawingCache()
                webView!!.destroy()
            }
            webView!!.visitedUrls.clear()
            webView!!.resourceUrls.clear()
            toolbarView.removeAllViews()
            tabControls.removeAllViews()
            collapsingBar.removeAllViews()
        } catch (ignored: Exception) {
        }
        webView = null
    }

    /**
     * A current JsScripts session forces theme 1, the index applyDarkTheme sets, and is recorded
     * once in activeScripts. The first WebView created here becomes entry 0 of tabHistory. The
     * web view is added before appBar so the bar draws on top.
     */
    fun setUp() {
        stateSaver = JsBridge(this)
        val session = JsScripts.State.currentSession
        if (session != null) {
            themeIndex = 1
            if (!activeScripts.contains(session)) {
                activeScripts.add(JsScripts.State.currentSession)
            }
        }
        // Each constructor gets here, so every tab is in openTabs from the moment its views start
        // being built.
        openTabs.add(this)
        layoutParams = ConstraintLayout.LayoutParams(-1, -1)
        setBackgroundColor(StatusBarTheme.statusColors[themeIndex][0])
        tabControls = TabView(this)
        toolbarView = AddressBarView(this)
        webView = MonumentWebView(activity, this)
        tabHistory = TabHistory(this, webView!!)
        appBar = AppBarLayout(activity, null as AttributeSet?)
        collapsingBar = CollapsingToolbarLayout(activity, null as AttributeSet?)
        // Low RAM mode clears the outline providers of the tab and both bars and uses
        // Dimens.density as the elevation; otherwise the elevation is Dimens.scale.
        if (BrowserSettings.lowRamMode) {
            appBar.outlineProvider = null
            collapsingBar.outlineProvider = null
            outlineProvider = null
            Dimens.elevation.applyElevation(this, Dimens.density)
        } else {
            Dimens.elevation.applyElevation(this, Dimens.scale)
        }
        Dimens.elevation.applyElevation(appBar, 0.0f)
        collapsingBar.addView(toolbarView)
        appBar.addView(collapsingBar)
        addView(webView)
        addView(appBar)
        setOnClickListener(NoOpClickListener())
    }

    /**
     * Prefers the WebView's own forward history. Otherwise, with the page cache on and a kept page
     * after currentIndex, swapWebView puts that page beneath the current one, and the old page
     * fades and slides up one screen height before PageRemoveTask runs. Example: tabs A, B, C with
     * currentIndex 1 shows C and sets currentIndex to 2.
     */
    fun goForward() {
        val history = tabHistory
        val view: WebView = history.owner.webView!!
        if (view.canGoForward()) {
            view.goForward()
        } else if (BrowserSettings.superCacheEnabled && history.currentIndex + 1 < history.tabs.size) {
            // step forward to the next kept page instead of the WebView's own history
            val next = history.tabs[history.currentIndex + 1]
            // history.owner is this tab, so previous is the page being left.
            val previous = history.owner.webView
            history.swapWebView(previous, next)
            next.alpha = 1.0f
            next.translationY = 0.0f
            if (previous != null) {
                previous.animate().alpha(0.0f)
                    .translationY((-history.owner.activity.screenHeight).toFloat())
                    .withEndAction(PageRemoveTask(history, previous)).start()
            }
            // recordVisit updates the URL bar and may write a history entry for the page now
            // shown.
            history.recordVisit(next)
            history.currentIndex = history.tabs.indexOf(next)
        }
    }

    /**
     * Runs the scripts of the page features that are on (activeScripts) in the loading page.
     */
    fun reportProgress() {
        // Iterates a copy, so a session that changes activeScripts while its scripts run can't
        // cause a ConcurrentModificationException here.
        for (session in ArrayList(activeScripts)) {
            session.runScripts(this)
        }
    }

    /**
     * Loads the home page setting through navigate, so it gets a page view from createFreshTab
     * like any other navigation.
     */
    fun goHome() {
        navigate(BrowserSettings.homePage)
    }

    fun navigate(input: String?) {
        if (input == null) {
            return
        }
        // The view that will load the result. With the page cache on, createFreshTab has already
        // swapped in a new view by the time the input is classified.
        val targetTab = tabHistory.createFreshTab()!!
        var url: String = input
        if (!url.lowercase(Locale.getDefault()).startsWith("http")) {
            if (!url.startsWith("about:") && !url.startsWith("chrome:") && !url.startsWith("data:") && !url.startsWith(
                    "javascript:"
                )
            ) {
                if (!url.contains(" ") && url.contains(":")) {
                    targetTab.openExternalIntent(url)
                    return
                }
                if (url.contains(" ") || !url.contains(".")) {
                    try {
                        // If encoding throws, the method returns without loading anything.
                        targetTab.loadUrl(BrowserSettings.SearchEngine.url + URLEncoder.encode(url, "UTF-8"))
                        return
                    } catch (ignored: Exception) {
                        return
                    }
                } else {
                    url = "http://" + url
                }
            }
        }
        targetTab.loadUrl(url)
    }

    /**
     * Turns the tab into a small card pinned to the bottom-right of tabContainer. Taps on the
     * controls bring it back full screen, the action button closes it, and drags and pinches move
     * and resize it. animate must not be null; when it is true and popoutBlocked is set, the card
     * moves into its own overlay window shown over other apps. Low RAM mode skips all of this.
     */
    fun showAsCard(animate: Boolean?) {
        if (BrowserSettings.lowRamMode) {
            return
        }
        removeView(overlayView)
        y = 0.0f
        x = 0.0f
        // Restores the card as the current full-screen tab. If the card was in an overlay window,
        // it returns to tabContainer and MainActivity is started. The previous current tab is
        // minimized, this tab moves to the end of openTabs, and the global accent follows its
        // theme.
        tabControls.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val tab = this@BrowserTab
                val detached = detachFromWindow(tab)
                if (detached) {
                    tab.tabContainer!!.removeView(tab)
                    tab.tabContainer!!.addView(tab)
                    tab.activity.startActivity(Intent(tab.activity, MainActivity::class.java))
                }
                tab.removeView(tab.overlayView)
                tab.removeView(tab.tabControls)
                tab.appBar.visibility = View.VISIBLE
                val overlay = tab.alternateAppBar
                if (overlay != null) {
                    overlay.visibility = View.VISIBLE
                }
                tab.webView!!.visibility = View.VISIBLE
                tab.setBackgroundColor(StatusBarTheme.statusColors[tab.themeIndex][0])
                Dimens.elevation.applyElevation(tab, Dimens.scale)
                val current = tab.activity.currentTab
                current?.minimize()
                tab.activity.currentTab = tab
                tab.layoutParams = ConstraintLayout.LayoutParams(-1, -1)
                tab.applyLayoutParams()
                openTabs.remove(tab)
                openTabs.add(tab)
                tab.resetTransforms()
                tab.tabControls.bindClickListeners()
                tab.tabControls.updateMargins(0)
                tab.tabControls.touchHandler = null
                tab.overlayShown = false
                StatusBarTheme.accentIndex = tab.themeIndex
            }
        })

        Dimens.elevation.applyElevation(this, Dimens.scale + Dimens.density)
        setBackgroundResource(StatusBarTheme.drawableSets[themeIndex][0])
        applyLayoutParams()
        val screenWidth = activity.screenWidth
        // Card width in dp depends on the screen width: 420 below 400 dp, 530 up to 520 dp, and
        // 650 on wider screens.
        val cardWidth = if (screenWidth >= Dimens.dpToPxInt(400))
            if (screenWidth <= Dimens.dpToPxInt(520)) 530 else 650
        else
            420
        // Height is 9/16 of the width plus 40 dp: 420 gives 236 + 40 = 276, and 650 gives 365 + 40
        // = 405.
        val cardHeight = (cardWidth * 0.5625).toInt() + 40
        val containerParams = ConstraintLayout.LayoutParams(
            Dimens.dpToPxInt(cardWidth),
            Dimens.dpToPxInt(cardHeight)
        )
        containerParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        containerParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
        layoutParams = containerParams
        if (indexOfChild(tabControls) == -1) {
            addView(tabControls)
        }
        layoutWebView()
        // Read before reattach moves the tab into tabContainer. Only a tab that already had a
        // parent makes an expanded strip snap back to 0.
        val wasAttached = parent != null
        reattach()
        if (wasAttached && tabStrip!!.expanded) {
            try {
                tabStrip!!.snapTo(0.0f)
            } catch (ignored: Exception) {
            }

        }
        tabControls.actionButton.textSize = 27.0f
        tabControls.closeButton.textSize = 27.0f
        if (!BrowserSettings.lowRamMode) {
            (tabControls.closeButton.layoutParams as RelativeLayout.LayoutParams).rightMargin =
                Dimens.dpToPxInt(60)
            (tabControls.titleLabel.layoutParams as RelativeLayout.LayoutParams).rightMargin =
                Dimens.dpToPxInt(110)
        }
        // Hides the card at once, removes any overlay window holding it, then closes the tab.
        // Failures are ignored.
        tabControls.actionButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                try {
                    this@BrowserTab.alpha = 0.0f
                    detachFromWindow(tabControls.owner)
                    close()
                } catch (ignored: Exception) {
                }

            }
        })
        // Scales the card to 0.55 about its centre and shifts it toward the pinned corner. A 1000
        // px wide card moves right by int(1000 × 0.55 × 0.45) = 247 px minus iconSize, and down by
        // the same share of its height minus twice iconSize.
        val shrink = 0.55f
        scaleX = shrink
        scaleY = shrink
        val shift = ((containerParams.width * 0.55 * 0.45).toInt() - Dimens.iconSize)
        translationX += shift
        translationY += ((containerParams.height * 0.55 * 0.45).toInt() - Dimens.iconSize * 2)
        requestLayout()
        // Unless the pop-out below replaces it, drags and pinches on the controls move and resize
        // the card inside tabContainer.
        val dragListener = PinchDragListener(this)
        tabControls.touchHandler = dragListener
        overlayShown = true
        if (animate!! && BrowserSettings.popoutBlocked) {
            // pop the card out into a floating system window
            (parent as? ViewGroup)?.removeView(this)
            val ctx = activity
            // The window is sized to the scaled card. It uses TYPE_PHONE before Android O and
            // TYPE_APPLICATION_OVERLAY from O on. FLAG_NOT_FOCUSABLE leaves key input with other
            // windows, and FLAG_NOT_TOUCH_MODAL lets touches outside the window reach what's
            // behind it.
            val windowType = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
                WindowManager.LayoutParams.TYPE_PHONE
            else
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
            val holder = ConstraintLayout(ctx)
            val windowParams = WindowManager.LayoutParams(
                (scaleX * layoutParams.width).toInt(),
                (scaleY * layoutParams.height).toInt(),
                windowType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                PixelFormat.TRANSLUCENT
            )
            windowParams.gravity = 8388693
            // Offsets from the corner chosen by gravity start at Dimens.padding on both axes.
            // Translations are zeroed because the window position now comes from windowParams.
            windowParams.x = Dimens.padding
            windowParams.y = windowParams.x
            translationX = 0.0f
            translationY = 0.0f
            val wm = ctx.applicationContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Replaces PinchDragListener, so drags now move the whole window through the
            // WindowManager.
            tabControls.touchHandler = WindowDragListener(windowParams, holder, wm, activity)
            wm.addView(holder, windowParams)
            // The tag marks the holder as a window for detachFromWindow, which uses it to remove
            // the window.
            holder.tag = wm
            holder.addView(this)
            val fullParams = ConstraintLayout.LayoutParams(layoutParams.width, layoutParams.height)
            fullParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID
            fullParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
            fullParams.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID
            fullParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            layoutParams = fullParams
            val controlBar = tabControls
            val closeIconParams = RelativeLayout.LayoutParams(
                Dimens.dpToPxInt(48),
                Dimens.dpToPxInt(48)
            )
            closeIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
            // The extra control button is made once and kept in controlBar.placeholder. If it
            // already exists, it is removed first, because a view can have only one parent, and
            // then added back. The controls' margin grows by its width plus padding, and
            // detachFromWindow undoes both.
            val existing = controlBar.placeholder
            if (existing == null) {
                val btn = StyledTextView(controlBar.owner.activity)
                controlBar.placeholder = btn
                btn.textSize = 27f
                btn.text = "\ue31a"
                btn.setTextColor(StatusBarTheme.buildColorStateList(controlBar.owner))
                btn.typeface = Dimens.iconTypeface
                btn.layoutParams = closeIconParams
                Dimens.elevation.applyElevation(btn, 5.0f)
                btn.gravity = Gravity.CENTER_VERTICAL
                btn.textAlignment = View.TEXT_ALIGNMENT_CENTER
                btn.setBackgroundResource(R.drawable.pressed_effect_round_white)
                val spacing = Dimens.smallSpace
                closeIconParams.setMargins(spacing, spacing, Dimens.dpToPxInt(114), Dimens.smallSpace)
                btn.setOnClickListener(KeyboardToggleListener(controlBar))
            } else {
                controlBar.removeView(existing)
            }
            controlBar.addView(controlBar.placeholder)
            controlBar.updateMargins(closeIconParams.width + Dimens.padding)
            requestLayout()
        }
        val manager = activity
        // Shows the floating-tab notice through MaintenanceAction on the UI thread until the
        // setting says it has been seen.
        if (!BrowserSettings.floatingTabNoticeSeen) {
            val task = MaintenanceAction(manager, 21)
            manager.runOnUiThread(task)
        }
    }

    /**
     * Lays a tap-and-swipe overlay over the tab that shows a preview and the title below it, up to
     * three lines. The preview is an 80 dp image decoded from the preview file, or an 80 dp tile
     * with the title's first letter when there is no file. The returned listener,
     * ResetOnClickListener, is also set on the overlay, so restoreTab can give the controls the
     * same handler. In low RAM mode the overlay holds an empty container, a MultiActionRunnable
     * starts for the URL host, and TabReloadClickListener is used instead.
     */
    fun buildTabCard(url: String?, title: String, preview: File?): View.OnClickListener {
        overlayView = SwipeTouchLayout(activity)
        overlayView!!.gravity = Gravity.CENTER
        overlayView!!.orientation = LinearLayout.VERTICAL
        overlayView!!.layoutParams = LinearLayout.LayoutParams(-1, -1)
        // add swipe dismiss listener
        overlayView!!.panel = SwipeDismissListener(this, activity.rootLayout)
        translationX = 0.0f
        translationY = 0.0f
        // main container
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.layoutParams = LinearLayout.LayoutParams(-1, -2)
        val handler: View.OnClickListener
        if (!BrowserSettings.lowRamMode) {
            // image view for actual previews
            val img = ImageView(activity)
            if (preview != null) {
                img.minimumWidth = Dimens.dpToPxInt(80)
                img.minimumHeight = Dimens.dpToPxInt(80)
                img.layoutParams = LinearLayout.LayoutParams(
                    Dimens.dpToPxInt(80),
                    Dimens.dpToPxInt(80)
                )
                val opts = BitmapFactory.Options()
                // decodeFile returns null when the file can't be decoded, which leaves the image
                // empty.
                img.setImageBitmap(BitmapFactory.decodeFile(preview.getPath(), opts))
            } else {
                // fallback styled preview block
                val bg = StyledTextView.createTitleView(activity)
                // A title like "News" shows "N"; titles of one character or fewer show "...".
                bg.setText(if (title.length > 1) "" + title[0] else "...")
                bg.setTextColor(Color.WHITE)
                bg.minimumWidth = Dimens.dpToPxInt(80)
                bg.minimumHeight = Dimens.dpToPxInt(80)
                Dimens.elevation.applyElevation(bg, 5.0f)
                bg.layoutParams = LinearLayout.LayoutParams(
                    Dimens.dpToPxInt(80),
                    Dimens.dpToPxInt(80)
                )
                bg.setBackgroundResource(R.drawable.rectangle_xfavorite_default_accent)
                layout.addView(bg)
            }
            // title text
            val label = StyledTextView(activity)
            val pad = Dimens.padding
            label.setPadding(pad, pad, pad, pad)
            label.setText(title)
            label.textSize = 17.0f
            label.textAlignment = View.TEXT_ALIGNMENT_CENTER
            label.maxLines = 3
            label.ellipsize = TextUtils.TruncateAt.END
            // assemble container
            layout.addView(img)
            layout.addView(label)
            overlayView!!.addView(layout)
            handler = ResetOnClickListener(this, img, url)
        } else {
            try {
                val controlBar = tabControls
                val host = Uri.parse(url).host
                Thread(MultiActionRunnable(10, controlBar, host)).start()
            } catch (e: Exception) {
            }
            overlayView!!.addView(layout)
            handler = TabReloadClickListener(this, url)
        }
        // register touch intercept wrapper
        addView(overlayView)
        // Taps on the overlay run the same handler that is returned to the caller.
        overlayView!!.setOnClickListener(handler)
        return handler
    }

    /**
     * A pending URL starting with "tab:" opens no new tab; when the tab bar is hidden (visibility
     * GONE), this tab moves to the strip after layout. Otherwise a new tab copies this tab's strip
     * and container, which that constructor leaves null, before it navigates.
     */
    fun expandFromTab() {
        try {
            if (BrowserSettings.pendingUrl.startsWith("tab:")) {
                if (activity.tabBar.visibility == View.GONE) {
                    activity.afterLayout(object : Runnable {
                        override fun run() {
                            this@BrowserTab.minimize()
                        }
                    })
                    activity.searchField.setText("")
                }
                return
            }

            // The new tab registers itself in openTabs through setUp.
            val newTab = BrowserTab(activity)
            val sharedStrip = tabStrip
            val container = tabContainer
            newTab.tabStrip = sharedStrip
            newTab.tabContainer = container

            // The new tab loads the pending URL, this tab becomes a strip card, and then
            // refreshLayout runs restoreFromBackground on the new tab. Its reattach needs the
            // strip and container copied above.
            newTab.navigate(BrowserSettings.pendingUrl)
            shrinkIntoStrip()
            newTab.refreshLayout()
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Turns the current tab into a strip card with a 200 ms shrink to 0.7, and sets the final
     * scale and elevation again when the animation ends. The global accent returns to the app
     * theme and the menu is refreshed. Other children of the activity's root layout get elevation
     * Dimens.padding, and the tab moves to the end of openTabs. The tab must have a parent and a
     * strip, or the cast and !! throw.
     */
    fun shrinkIntoStrip() {
        StatusBarTheme.accentIndex = StatusBarTheme.themeIndex
        activity.refreshMenu()
        switchToTabMode()
        Dimens.elevation.applyElevation(this, (Dimens.padding + 2).toFloat())
        (parent as ViewGroup).removeView(this)
        // Snapping is switched on before the tab is inserted at index 0.
        tabStrip!!.setCanSnap(true)
        tabStrip!!.addView(this, 0)
        animate().scaleX(0.7f).scaleY(0.7f).setDuration(200L).withEndAction(object : Runnable {
            override fun run() {
                this@BrowserTab.scaleX = 0.7f
                this@BrowserTab.scaleY = 0.7f
                Dimens.elevation.applyElevation(this@BrowserTab, (Dimens.padding + 2).toFloat())
            }
        }).start()
        try {
            val pane = activity.rootLayout
            var i = 0
            val childCount = pane.childCount
            while (i < childCount) {
                val child = pane.getChildAt(i)
                if ((child != null) and (child !== this)) {
                    Dimens.elevation.applyElevation(child, Dimens.padding.toFloat())
                }
                i++
            }
        } catch (ignored: Exception) {
        }
        openTabs.remove(this)
        openTabs.add(this)
    }

    /**
     * Puts the tab in card form without moving it. The web view goes below the controls, the bars
     * are hidden, and a new SwipeTouchLayout covers the page. A tap there or on the controls calls
     * expandFromCard, and a vertical swipe can dismiss the card. A tab that was current stops
     * being current.
     */
    fun switchToTabMode() {
        pendingSnap = false
        StatusBarTheme.accentIndex = StatusBarTheme.themeIndex
        layoutWebView()
        val expandClick = View.OnClickListener { expandFromCard() }

        val wrapper = SwipeTouchLayout(activity)
        overlayView = wrapper
        wrapper.layoutParams = LinearLayout.LayoutParams(-1, -1)
        wrapper.setOnClickListener(expandClick)
        tabControls.setOnClickListener(expandClick)

        addView(wrapper)
        wrapper.panel = SwipeDismissListener(this, activity.rootLayout)

        hideChrome()
        updateTitle()
        setBackgroundResource(StatusBarTheme.drawableSets[themeIndex][0])

        val params = ConstraintLayout.LayoutParams(-1, -1)
        if (!BrowserSettings.lowRamMode) {
            var pageW: Int
            var pageH: Int
            try {
                pageW = activity.contentLayout.measuredWidth
                pageH = activity.contentLayout.measuredHeight
            } catch (ignored: Exception) {
                pageW = activity.screenWidth
                pageH = activity.screenHeight
            }
            // Outside low RAM mode, a landscape content area gives the card half its width (2400 ×
            // 1080 gives 1200), while portrait keeps the full width. Measurement failures fall
            // back to the screen size.
            params.width = if (pageW > pageH) (pageW / 2) else pageW
        }
        layoutParams = params
        // The tab pane that restoreFromBackground hid shows again, with this card in its strip.
        activity.rootLayout.visibility = View.VISIBLE
        if (activity.currentTab === this) {
            activity.currentTab = null
        }
        if (BrowserSettings.lowRamMode) {
            tabControls.showInactive()
        }
    }

    /**
     * Reads the page address and title, then queues a HistorySaveTask on TaskPool.defaultPool,
     * starting the workers on first use as archiveTab does. Titles of one character or fewer are
     * saved as "Unamed page", and failures are ignored.
     */
    fun recordHistory() {
        try {
            val uri = Uri.parse(webView!!.getUrl())
            val pageTitle = webView!!.getTitle()
            val fallback = if (pageTitle.length > 1) pageTitle else "Unamed page"
            val saveTask = HistorySaveTask(uri, fallback)
            val pool = TaskPool.defaultPool
            if (!pool.running) {
                pool.running = true
                var workers = pool.workers
                while (--workers >= 0) {
                    Thread(SwitchRunnable(0, pool)).start()
                }
            }
            synchronized(pool.tasks) { pool.tasks.add(saveTask) }
        } catch (ignored: Exception) {
        }
    }

    /**
     * A null title shows "blank page". A title of one character or fewer, such as an empty one,
     * shows the URL instead. Errors, for example after release, are ignored.
     */
    fun updateTitle() {
        try {
            var text: String? = webView!!.getTitle()
            if (text == null) {
                text = "blank page"
            } else if (text.length <= 1) {
                text = webView!!.getUrl()
            }
            tabControls.setText(text)
        } catch (ignored: Exception) {
        }
    }

    /**
     * Rebuilds the bar layout for one of two modes. With the toolbar hidden, it uses the stock
     * AppBarLayout with ScrollingViewBehavior and pins the progress bar to the bar's bottom edge.
     * Otherwise it shrinks appBar to height 0, moves collapsingBar into a BottomBarLayout, and pins
     * the progress bar to the top edge. Both modes overlap the progress bar with the bar by 10 dp.
     */
    fun applyLayoutParams() {
        try {
            toolbarView.layoutParams = CollapsingToolbarLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            appBarLayoutParams =
                    CoordinatorLayout.LayoutParams(-1, barHeight)
            webViewParams = CoordinatorLayout.LayoutParams(-1, -1)
            appBarParams = AppBarLayout.LayoutParams(-1, -1)
            if (BrowserSettings.isToolbarHidden()) {
                appBarParams.scrollFlags = 5
                webViewParams.behavior = AppBarLayout.ScrollingViewBehavior(activity, null as AttributeSet?)
                // layoutWebView takes appBar out of the tab, so it is added back first.
                if (indexOfChild(appBar) == -1) {
                    addView(appBar)
                }
                // Coming from the bottom mode, collapsingBar sits in alternateAppBar. Both bars
                // are removed, appBar is re-added, collapsingBar returns to appBar, and
                // alternateAppBar is dropped.
                if (appBar.indexOfChild(collapsingBar) == -1) {
                    removeView(appBar)
                    removeView(alternateAppBar)
                    addView(appBar)
                    alternateAppBar!!.removeView(collapsingBar)
                    appBar.removeView(collapsingBar)
                    appBar.addView(collapsingBar)
                    alternateAppBar = null
                }
                collapsingBar.layoutParams = appBarParams
                appBar.layoutParams = appBarLayoutParams
                val progressParams =
                    RelativeLayout.LayoutParams(-1, Dimens.iconSize)
                progressParams.setMargins(0, 0, 0, -Dimens.dpToPxInt(10))
                progressParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                toolbarView.progressBar.layoutParams = progressParams
                // With scrolling off, flags 0 keep the bar fixed, and outside low RAM mode the web
                // view leaves barHeight free at the bottom.
                if (!BrowserSettings.scrollToolbar) {
                    if (!BrowserSettings.lowRamMode) {
                        webViewParams.bottomMargin = barHeight
                    }
                    appBarParams.scrollFlags = 0
                }
            } else {
                appBarParams.scrollFlags = 5
                // Created once and reused until the top mode clears it.
                if (alternateAppBar == null) {
                    alternateAppBar = BottomBarLayout(activity)
                }
                appBar.layoutParams =
                        CoordinatorLayout.LayoutParams(-1, 0)
                webViewParams.behavior = BottomBarLayout.BottomBarBehavior()
                // Only the first call after a switch moves collapsingBar out of appBar into the
                // bottom bar.
                if (indexOfChild(alternateAppBar) == -1) {
                    appBar.removeView(collapsingBar)
                    removeView(alternateAppBar)
                    addView(alternateAppBar)
                    alternateAppBar!!.removeView(collapsingBar)
                    alternateAppBar!!.addView(collapsingBar)
                }
                appBarLayoutParams.gravity = 8388693
                collapsingBar.layoutParams = appBarParams
                alternateAppBar!!.layoutParams =
                        appBarLayoutParams
                val progressParams =
                    RelativeLayout.LayoutParams(-1, Dimens.iconSize)
                progressParams.setMargins(0, -Dimens.dpToPxInt(10), 0, 0)
                progressParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                toolbarView.progressBar.layoutParams = progressParams
                toolbarView.progressBar.requestLayout()
                // As in the top mode, but here the bottom margin also applies in low RAM mode.
                if (!BrowserSettings.scrollToolbar) {
                    webViewParams.bottomMargin = barHeight
                    appBarParams.scrollFlags = 0
                }
            }
            // The web view gets the new params last. Any exception is printed and skips the rest.
            webView!!.layoutParams = webViewParams
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Updates only for a non-null URL and only while the address field isn't focused, so a page
     * event doesn't overwrite typing. The edit field gets the full URL and the display label gets
     * just the host. A parse failure keeps the old label.
     */
    fun updateUrlBar(url: String?) {
        val bar = toolbarView
        if (!bar.urlInput.isFocused && url != null) {
            val holder = bar.tabHolder
            holder.owner.urlInput.setText(url)
            try {
                val host = Uri.parse(url).host
                holder.owner.urlDisplay.setText(host)
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * For http and https links, the bookmark state comes from BookmarkCache.titles, which
     * HistorySaveTask reloads after each save. Magnet links go to openExternalIntent only when
     * this tab is the activity's current tab, and they show as not bookmarked, like every other
     * scheme. Failures are printed.
     */
    fun updateBookmarkState(uri: Uri) {
        try {
            val link = uri.toString()
            if (link.startsWith("http")) {
                val logged = BrowserSettings.BookmarkCache.titles.contains(link)
                if (logged) {
                    toolbarView.setBookmarked(true)
                } else {
                    toolbarView.setBookmarked(false)
                }
            } else if (link.startsWith("magnet")) {
                val current = activity.currentTab
                if (current === this) {
                    webView!!.openExternalIntent(link)
                }
                toolbarView.setBookmarked(false)
            } else {
                toolbarView.setBookmarked(false)
            }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Makes this tab the full-screen current tab. The tab pane is hidden, and is also removed from
     * contentLayout when detachTabPane is set. The toolbar shadow slides up 100 px over 200 ms and
     * then runs MainActivityTask. The bars are rebuilt, and the tab moves into tabContainer with
     * its transforms cleared and its controls removed. The page then resumes, the tab leaves
     * openTabs, and TabSaveTask runs through TabPauser with tabRestoreDelay on a new thread.
     */
    fun restoreFromBackground() {
        StatusBarTheme.accentIndex = themeIndex
        val main = activity
        val root = main.rootLayout
        root.visibility = View.GONE
        if (BrowserSettings.detachTabPane) {
            main.contentLayout.removeView(main.rootLayout)
        }
        val ghostBar = main.toolbarShadow
        val slideAnim = ghostBar.animate().translationY(-100.0f).setDuration(200L)
        slideAnim.withEndAction(MainActivityTask(main, 3))
        applyLayoutParams()
        reattach()
        activity.currentTab = this
        translationX = 0.0f
        translationY = 0.0f
        alpha = 1.0f
        removeView(tabControls)
        appBar.visibility = View.VISIBLE
        alternateAppBar?.visibility = View.VISIBLE
        webView!!.onResume()
        openTabs.remove(this)
        val stateRunnable = TabSaveTask(this, this)
        Thread(TabPauser(BrowserSettings.tabRestoreDelay, stateRunnable)).start()
        // In low RAM mode, the other tab children of the container are minimized and the activity
        // is told the tabs are restored.
        if (BrowserSettings.lowRamMode) {
            val controls = tabControls
            controls.showActive()
            var i = 0
            val childCount = controls.owner.tabContainer!!.childCount
            while (i < childCount) {
                val child = controls.owner.tabContainer!!.getChildAt(i)
                // Only children whose class is exactly BrowserTab count. The owner of these
                // controls, this tab, is skipped.
                if (child != null && child.javaClass == BrowserTab::class.java) {
                    val other = child as BrowserTab
                    if (other !== controls.owner) {
                        other.minimize()
                    }
                }
                i++
            }
            activity.onTabsRestored()
        }
    }

    /**
     * The global accent follows this tab's theme, then the background, address bar and controls
     * are restyled.
     */
    fun applyTheme() {
        StatusBarTheme.accentIndex = themeIndex
        setBackgroundResource(StatusBarTheme.drawableSets[themeIndex][0])
        toolbarView.applyTheme()
        tabControls.applyTheme()
    }

    /**
     * Card look: the controls are added if absent (not in low RAM mode), and both bars are hidden
     * but stay attached.
     */
    fun hideChrome() {
        try {
            if (!BrowserSettings.lowRamMode && indexOfChild(tabControls) == -1) {
                addView(tabControls)
            }
            appBar.setVisibility(View.GONE)
            alternateAppBar?.setVisibility(View.GONE)
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Fills the tab with the web view, inset by verticalPadding on the sides, the controls' height
     * at the top and smallSpace at the bottom, and takes both bars out of the tab. The controls
     * must already have layout params; otherwise the exception is printed.
     */
    fun layoutWebView() {
        try {
            webViewParams = CoordinatorLayout.LayoutParams(-1, -1)
            webViewParams.setMargins(
                Dimens.verticalPadding,
                tabControls.layoutParams.height,
                Dimens.verticalPadding,
                Dimens.smallSpace
            )
            webView!!.layoutParams = webViewParams
            removeView(appBar)
            alternateAppBar?.let { removeView(it) }
        } catch (ignored: Exception) {
            ignored.printStackTrace()
        }
    }

    /**
     * Saves the page on the calling thread into downloadsDir/host/timestamp, with URL, TITLE, ICON
     * and index.mht files. Unlike archiveTab, ICON stays empty when no site image is cached. The
     * callback shows "Page Saved" over tabContainer, and failures before the archive call are
     * ignored.
     */
    fun archivePage() {
        try {
            val uri = Uri.parse(webView!!.getUrl())
            val hostName = uri.host
            var title = webView!!.getTitle()
            if (title.length <= 1) {
                title = "..."
            }
            val folder = File(FileUtils.downloadsDir, hostName)
            if (!folder.exists()) {
                folder.mkdirs()
            }
            val pageDir = File(folder, currentTimestamp())
            if (!pageDir.exists()) {
                pageDir.mkdirs()
            }
            val urlFile = File(pageDir, "URL")
            val titleFile = File(pageDir, "TITLE")
            val iconFile = File(pageDir, "ICON")
            val archiveFile = File(pageDir, "index.mht")
            urlFile.createNewFile()
            titleFile.createNewFile()
            iconFile.createNewFile()
            archiveFile.createNewFile()
            FileUtils.writeFile(urlFile, uri.toString())
            FileUtils.writeFile(titleFile, title)
            val cachedIcon = FileUtils.findCachedImage(hostName)
            if (cachedIcon != null) {
                FileUtils.copyFile(cachedIcon, iconFile)
            }

            // With autoname false, the given path is used as the archive's file name.
            webView!!.saveWebArchive(archiveFile.getAbsolutePath(), false, object : ValueCallback<String> {
                override fun onReceiveValue(value: String?) {
                    PopupDialog.showMessage("Page Saved", tabContainer)
                }
            })
        } catch (ignored: Exception) {
        }
    }

    /**
     * With true, it forces the desktop agent with overview mode and wide viewport, and writes the
     * .dsk marker. Later calls with false, such as those from createFreshTab and loadSavedTab,
     * then apply the agent again. With false and no marker nothing changes; this method never sets
     * the agent back.
     */
    fun configureSettings(resetDesktop: Boolean) {
        val dir = File(FileUtils.tempDir, tabFolder)
        // a .dsk marker in the tab folder keeps the desktop user agent
        val dskFlag = File(dir, ".dsk")
        if (resetDesktop || dskFlag.exists()) {
            webView!!.settings.setUserAgentString(
                "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) "
                        + "Chrome/104.0.5112.102 Safari/537.36"
            )
            webView!!.settings.setLoadWithOverviewMode(true)
            webView!!.settings.setUseWideViewPort(true)
            if (resetDesktop) {
                try {
                    dskFlag.createNewFile()
                } catch (ignored: Exception) {
                }
            }
        }
    }

    /**
     * Moves the tab from the strip into tabContainer as its last child, with snapping turned off
     * around the removal from the strip. Any other parent drops the tab before the add, because a
     * view can't have two parents. Both tabStrip and tabContainer must be set.
     */
    fun reattach() {
        tabStrip!!.setCanSnap(false)
        tabStrip!!.removeView(this)
        tabStrip!!.setCanSnap(true)
        if (parent != null) {
            (parent as ViewGroup).removeView(this)
        }
        tabContainer!!.addView(this)
    }

    /**
     * Gives the tab its full-screen elevation and plain background, then calls
     * restoreFromBackground. expandFromTab calls it on a new tab.
     */
    fun refreshLayout() {
        Dimens.elevation.applyElevation(this, Dimens.scale)
        setBackgroundColor(StatusBarTheme.statusColors[themeIndex][0])
        requestLayout()
        restoreFromBackground()
    }

    /**
     * Leaves card form. It drops the overlay and every child other than WebViews, AppBarLayouts
     * and the chrome client's custom view; these are collected first so removing them doesn't
     * shift the loop's indices. restoreFromBackground then rebuilds the bars. The width returns to
     * match parent, and the scale grows back to 1 over 200 ms, or at once in low RAM mode.
     */
    fun expandFromCard() {
        val overlay = overlayView
        if (overlay != null) {
            removeView(overlay)
            overlayView = null
        }
        val count = childCount
        val toRemove = ArrayList<View>()
        for (i in 0 until count) {
            if (getChildAt(i) !is MonumentWebView && getChildAt(i) !is AppBarLayout
                && getChildAt(i) !== webView!!.defaultChromeClient.customView
            ) {
                toRemove.add(getChildAt(i))
            }
        }
        for (view in toRemove) {
            removeView(view)
        }
        restoreFromBackground()
        layoutParams.width = -1
        Dimens.elevation.applyElevation(this, Dimens.scale)
        setBackgroundColor(StatusBarTheme.statusColors[themeIndex][0])
        requestLayout()
        if (!BrowserSettings.lowRamMode) {
            animate().scaleX(1.0f).scaleY(1.0f).setDuration(200L).withEndAction(object : Runnable {
                override fun run() {
                    this@BrowserTab.scaleX = 1.0f
                    this@BrowserTab.scaleY = 1.0f
                }
            }).start()
        } else {
            scaleX = 1.0f
            scaleY = 1.0f
        }
    }

    /**
     * Reads URL and TITLE from a saved tab folder on the calling thread and looks up the cached
     * site image by host; a URL without a host uses "000" for the lookup. The UI work is posted:
     * restoreTab for a restore, otherwise buildTabCard. Either is followed by
     * configureSettings(false), so a .dsk marker brings back the desktop agent.
     */
    fun loadSavedTab(folder: File, restore: Boolean) {
        val urlFile = File(folder, "URL")
        val titleFile = File(folder, "TITLE")
        val historyFile = File(folder, "HISTORY")
        val url = FileUtils.readFile(urlFile)
        val title = FileUtils.readFile(titleFile)
        var host = Uri.parse(url).host
        if (host == null) {
            host = "000"
        }
        val icon = FileUtils.findCachedImage(host)
        val view = webView
        if (view != null) {
            view.currentHost = host
        }
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                try {
                    if (restore) {
                        restoreTab(this@BrowserTab, url, title, icon)
                    } else {
                        buildTabCard(url, title, icon)
                    }
                    configureSettings(false)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        })
    }

    /**
     * Clears the scale and translation of the tab and of its two control buttons, and sets the
     * buttons' text back to 27 sp, undoing showAsCard's transforms.
     */
    fun resetTransforms() {
        scaleX = 1.0f
        scaleY = 1.0f
        translationX = 0.0f
        translationY = 0.0f
        tabControls.actionButton.textSize = 27.0f
        tabControls.closeButton.textSize = 27.0f
        tabControls.actionButton.scaleX = 1.0f
        tabControls.actionButton.scaleY = 1.0f
        tabControls.closeButton.scaleX = 1.0f
        tabControls.closeButton.scaleY = 1.0f
    }

    /**
     * Card form without animation: switchToTabMode runs, then the tab goes to index 0 of the strip
     * at 0.7 scale and moves to the end of openTabs. Unlike shrinkIntoStrip, a missing parent is
     * tolerated, but tabStrip must be set.
     */
    fun minimize() {
        switchToTabMode()
        scaleX = 0.7f
        scaleY = 0.7f
        translationX = 0.0f
        translationY = 0.0f
        openTabs.remove(this)
        openTabs.add(this)
        val parentView = parent as ViewGroup?
        parentView?.removeView(this)
        tabStrip!!.addView(this, 0)
        Dimens.elevation.applyElevation(this, Dimens.padding.toFloat())
    }

    /**
     * Keeps a tab's page views in visiting order, with currentIndex naming the one shown, starting
     * from the tab's first WebView. createFreshTab appends, goBack and goForward move
     * currentIndex, trimTo caps the size, and destroyAll empties the list.
     */
    class TabHistory(owner: BrowserTab, webView: MonumentWebView) {
        companion object {
            // pages kept for back/forward before the oldest is destroyed
            @JvmField
            var maxTabs = 5
        }

        @JvmField
        var currentIndex = 0
        /**
         * True until the first createFreshTab call, which reuses the initial view.
         */
        @JvmField
        var firstLoad = true
        @JvmField
        var tabs: ArrayList<MonumentWebView> = ArrayList()
        @JvmField
        var owner: BrowserTab = owner

        init {
            tabs.add(webView)
        }

        /**
         * Returns the view the next page should load into. The first call reuses the initial
         * WebView, and so does every call while superCacheEnabled is off. Otherwise it creates a new
         * WebView, puts it behind the other children at index 0, fades the old one out over 500 ms
         * and pauses it, and makes the new one owner.webView.
         */
        fun createFreshTab(): MonumentWebView? {
            var view = owner.webView
            if (!firstLoad && BrowserSettings.superCacheEnabled) {
                val created = MonumentWebView(owner.activity, owner)
                view = created
                val current = owner.webView
                // Captured before the task below, because it trims the list relative to this
                // index. With no current view it becomes -1, and the task then drops every kept
                // page.
                currentIndex = if (current == null) -1 else tabs.indexOf(current)
                val previous = owner.webView
                created.layoutParams = owner.webViewParams
                owner.removeView(created)
                owner.addView(created, 0)
                try {
                    previous!!.animate().alpha(0.0f).setDuration(500L)
                        .withEndAction(PageRemoveTask(this, previous)).start()
                    previous.stopLoading()
                    previous.onPause()
                } catch (ignored: Exception) {
                }
                created.onResume()
                owner.webView = created
                // The tab's .dsk marker keeps the desktop agent on its new pages too.
                owner.configureSettings(false)
                val fresh = created
                // Example: with tabs A, B, C, B current (currentIndex 1) and new page D, C is
                // destroyed and D is appended, giving A, B, D with currentIndex 2. Only then is
                // the list trimmed to maxTabs.
                owner.activity.runOnUiThread(object : Runnable {
                    override fun run() {
                        // drop the forward pages that the new page replaces
                        while (tabs.size - 1 > currentIndex) {
                            val last = tabs[tabs.size - 1]
                            tabs.remove(last)
                            owner.activity.runOnUiThread(DestroyTask(last))
                        }
                        // Removing before adding keeps fresh in the list once, at the end.
                        tabs.remove(fresh)
                        tabs.add(fresh)
                        currentIndex = tabs.indexOf(fresh)
                        trimTo(maxTabs)
                    }
                })
            } else {
                firstLoad = false
            }
            return view
        }

        /**
         * Runs goBack and drops its result.
         */
        fun onToolbarClick() {
            goBack()
        }

        /**
         * Returns true when it moved back. The WebView's own history goes first. Then, with the
         * page cache on and currentIndex above 0, the previous kept page is swapped in, and the
         * current one fades and slides down one screen height before it's removed from the tab.
         * The page stays in tabs, so goForward can bring it back. Example: currentIndex 2 shows
         * tabs[1] and becomes 1.
         */
        fun goBack(): Boolean {
            val view = owner.webView!!
            if (view.canGoBack()) {
                view.goBack()
                return true
            }
            if (!BrowserSettings.superCacheEnabled) {
                return false
            }
            val index = currentIndex
            if (index > 0) {
                val target = tabs[index - 1]
                val previous = owner.webView
                swapWebView(previous, target)
                target.alpha = 1.0f
                target.translationY = 0.0f
                if (previous != null) {
                    previous.animate().alpha(0.0f).translationY(owner.activity.screenHeight.toFloat())
                        .withEndAction(object : Runnable {
                            override fun run() {
                                owner.removeView(previous)
                            }
                        }).start()
                }
                recordVisit(target)
                currentIndex = tabs.indexOf(target)
                return true
            }
            return false
        }

        /**
         * Updates the URL bar from the view. Unless history is disabled, it starts BrowserTask on
         * a new thread with the tab folder, URL and title.
         */
        fun recordVisit(view: MonumentWebView) {
            val url = view.getUrl()
            owner.updateUrlBar(url)
            val title = view.getTitle()
            val folder = owner.tabFolder
            if (!BrowserSettings.historyDisabled) {
                Thread(BrowserTask(folder, url, title, 13)).start()
            }
        }

        /**
         * Installs next as the tab's page with the shared web view params, beneath the other
         * children at index 0. It pauses the previous view if there is one and resumes next.
         * Updating currentIndex is left to the caller.
         */
        fun swapWebView(previous: MonumentWebView?, next: MonumentWebView) {
            next.layoutParams = owner.webViewParams
            owner.removeView(next)
            owner.addView(next, 0)
            try {
                previous!!.onPause()
            } catch (ignored: Exception) {
            }
            next.onResume()
            owner.webView = next
        }

        /**
         * Removes and destroys each kept view, ignoring destroy errors, then empties the list.
         * release calls it.
         */
        fun destroyAll() {
            for (i in 0 until tabs.size) {
                val view = tabs[i]
                owner.removeView(view)
                try {
                    view.destroy()
                } catch (ignored: Exception) {
                }
            }
            tabs.clear()
        }

        /**
         * Drops pages from the front, oldest first, until size is at most limit. Example: 7 pages
         * with limit 5 destroys the first two, and currentIndex moves down with the pages.
         * Destruction goes through runOnUiThread, since WebView calls belong on the UI thread.
         */
        fun trimTo(limit: Int) {
            if (tabs.size > limit) {
                val oldest = tabs[0]
                tabs.remove(oldest)
                currentIndex--
                owner.activity.runOnUiThread(DestroyTask(oldest))
                trimTo(limit)
            }
        }

        /**
         * Stops loading before destroying a page dropped from history.
         */
        class DestroyTask(@JvmField val view: MonumentWebView) : Runnable {
            override fun run() {
                view.stopLoading()
                view.destroy()
            }
        }
    }

    /**
     * Ignores every result; emptyCallback is the one shared instance.
     */
    class EmptyValueCallback : ValueCallback<String> {
        override fun onReceiveValue(value: String?) {
        }
    }

    /**
     * Writes "title\nurl" to host_timestamp under iconsDir, then reloads BookmarkCache so
     * updateBookmarkState sees the entry.
     */
    class HistorySaveTask(@JvmField val uri: Uri, @JvmField val title: String) : Runnable {
        override fun run() {
            try {
                val file = File(FileUtils.iconsDir, uri.host + "_" + currentTimestamp())
                if (!file.exists()) {
                    file.createNewFile()
                }
                FileUtils.writeFile(file, title + "\n" + uri.toString())
                BrowserSettings.BookmarkCache.loadBookmarkTitles()
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Drags the card vertically. On release, the tab closes if the card is more than 30% of the
     * screen height from its place; otherwise the card animates back. Example: a 2000 px screen
     * gives limits of ±600, so a release at 650 px closes the tab. All events reach onTouchDown;
     * onTouchUp does nothing.
     */
    class SwipeDismissListener(tab: BrowserTab, strip: TabStrip) : TouchCallback {
        @JvmField
        var lastRawY = 0.0f
        @JvmField
        var deltaY = 0.0f
        @JvmField
        var snapDownLimit = 0
        @JvmField
        var snapUpLimit = 0
        @JvmField
        var screenWidth = 0
        @JvmField
        var settleAction: ResetTransformTask? = null
        @JvmField
        var tab: BrowserTab = tab
        @JvmField
        var strip: TabStrip = strip

        init {
            val activity = tab.activity
            snapDownLimit = (activity.screenHeight * 0.3).toInt()
            snapUpLimit = -snapDownLimit
            screenWidth = activity.screenWidth
            settleAction = ResetTransformTask(tab)
        }

        override fun onTouchDown(event: MotionEvent) {
            val rawY = event.rawY
            event.rawX
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> lastRawY = rawY
                MotionEvent.ACTION_MOVE -> {
                    deltaY = rawY - lastRawY
                    lastRawY = rawY
                    tab.translationY = tab.translationY + deltaY
                }
                // Inside the limits, the card returns to 0 and full alpha in 200 ms, then
                // settleAction runs, which animates only if the tab is current.
                MotionEvent.ACTION_UP -> if (!(tab.translationY < snapUpLimit) && !(tab.translationY > snapDownLimit)) {
                    tab.animate().translationY(0.0f).alpha(1.0f).setDuration(200).withEndAction(settleAction).start()
                } else {
                    // dragged far enough: close the tab and scroll the strip to its neighbour
                    val adjacent = strip.getAdjacentTab()
                    // Without a neighbour, the tab just closes. With one, the strip's target is
                    // the neighbour's x plus one screen width, capped at 0: -2160 on a 1080 px
                    // screen gives -1080, and -500 gives 0. Snapping stays off while close removes
                    // the tab, then the strip snaps to the target.
                    if (adjacent == null) {
                        tab.close()
                    } else {
                        var targetX = adjacent.translationX + screenWidth
                        if (targetX > 0.0f) targetX = 0.0f
                        strip.setCanSnap(false)
                        tab.close()
                        strip.setCanSnap(true)
                        strip.snapTo(targetX)
                    }
                    // An emptied strip calls afterLayout with no task.
                    if (strip.childCount == 0) {
                        tab.activity.afterLayout(null)
                    }
                }
            }
        }

        override fun onTouchUp(event: MotionEvent) {
        }
    }

    /**
     * Moves its target by the raw finger movement. On a pinch it resizes the target by smallSpace
     * per scale step, growing or shrinking by the direction of the step, not its size. All events
     * arrive in onTouchUp.
     */
    class PinchDragListener(target: View) : TouchCallback {
        @JvmField
        var deltaX = 0.0f
        @JvmField
        var deltaY = 0.0f
        @JvmField
        var lastRawY = 0.0f
        @JvmField
        var lastRawX = 0.0f
        @JvmField
        var scaleFactor = 1.0f
        @JvmField
        var target: View = target
        @JvmField
        var scaleDetector: ScaleGestureDetector = ScaleGestureDetector(target.getContext(), PinchScaleListener())

        override fun onTouchDown(event: MotionEvent) {
        }

        override fun onTouchUp(event: MotionEvent) {
            val rawX = event.rawX
            val rawY = event.rawY
            // DOWN records the start point and MOVE falls through to apply the delta; any other
            // action only goes to the pinch detector. DOWN also falls through, but its delta is
            // zero.
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    lastRawX = rawX
                    lastRawY = rawY
                }

                MotionEvent.ACTION_MOVE -> {
                }

                else -> {
                    scaleDetector.onTouchEvent(event)
                    return
                }
            }
            deltaX = rawX - lastRawX
            deltaY = rawY - lastRawY
            target.translationX += deltaX
            target.translationY += deltaY
            lastRawX = rawX
            lastRawY = rawY
            scaleDetector.onTouchEvent(event)
        }

        inner class PinchScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                scaleFactor = detector.scaleFactor
                // A factor below 1 shrinks width and height by smallSpace, and any other factor
                // grows them. The target's params are changed in place and a layout is requested.
                if (scaleFactor < 1.0f) {
                    val params = target.layoutParams
                    params.width -= Dimens.smallSpace
                    params.height -= Dimens.smallSpace
                } else {
                    val params = target.layoutParams
                    params.width += Dimens.smallSpace
                    params.height += Dimens.smallSpace
                }
                target.requestLayout()
                return true
            }

        }

    }

    class ResetTransformTask(@JvmField val tab: BrowserTab) : Runnable {
        override fun run() {
            // Animates the tab back to no translation and full alpha, only while it is the
            // activity's current tab.
            if (tab.activity.currentTab === tab) {
                tab.animate().translationX(0.0f).translationY(0.0f).alpha(1.0f).setDuration(200)
            }
        }
    }

    /**
     * Moves the overlay window from showAsCard by changing windowParams.x and y and calling
     * updateViewLayout on the holder. Events arrive through onTouchUp and follow the same DOWN and
     * MOVE handling as PinchDragListener. Pinches go to the detector but don't resize the window.
     */
    class WindowDragListener(
        windowParams: WindowManager.LayoutParams,
        windowView: ConstraintLayout,
        windowManager: WindowManager,
        activity: MainActivity
    ) : TouchCallback {
        @JvmField
        var lastMoveY = 0.0f
        @JvmField
        var lastMoveX = 0.0f
        @JvmField
        var windowView: View = windowView
        @JvmField
        var windowParams: WindowManager.LayoutParams = windowParams
        @JvmField
        var windowManager: WindowManager = windowManager
        @JvmField
        var scaleDetector: ScaleGestureDetector = ScaleGestureDetector(activity, WindowScaleListener())

        override fun onTouchDown(event: MotionEvent) {
        }

        override fun onTouchUp(event: MotionEvent) {
            val rawX = event.rawX
            val rawY = event.rawY
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_DOWN -> {
                    lastMoveX = rawX
                    lastMoveY = rawY
                }

                MotionEvent.ACTION_MOVE -> {
                }

                else -> {
                    scaleDetector.onTouchEvent(event)
                    return
                }
            }
            val dx = rawX - lastMoveX
            val dy = rawY - lastMoveY
            // the window is anchored bottom-end, so offsets grow against the drag
            val params = windowParams
            // Example: dragging 30 px right and 20 px down lowers x by 30 and y by 20. toInt drops
            // the fractional part.
            params.x = (params.x + -dx).toInt()
            params.y = (params.y + -dy).toInt()
            windowManager.updateViewLayout(windowView, params)
            lastMoveX = rawX
            lastMoveY = rawY
            scaleDetector.onTouchEvent(event)
        }

        inner class WindowScaleListener :
            ScaleGestureDetector.SimpleOnScaleGestureListener() {
            /**
             * Returning true marks the scale event as handled; the factor itself isn't used.
             */
            override fun onScale(detector: ScaleGestureDetector): Boolean {
                detector.scaleFactor
                return true
            }
        }
    }
}
