/*
 * Bundles many small UI, file and download actions into one Runnable, chosen by an integer case id
 * and fed by four untyped slots. The secondary constructors move typed arguments into those slots,
 * and run() casts them back in the layout its case expects, so a constructor and its case must
 * agree on which value sits in which slot. Cases that change views must run on the main thread, as
 * Android requires, while case 1 blocks in a polling loop and case 3 hands its view work to
 * runOnUiThread. Many cases dismiss a dialog or popup and pass follow-up work to other task
 * objects.
 */
package app.tasks

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.widget.AutoCompleteTextView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import app.layout.CustomHomeView
import app.layout.Dimens
import app.layout.PopupDialog
import app.layout.RunnableWrapper
import app.layout.SettingsRow
import app.layout.StyledTextView
import app.layout.ViewSnapshots

import kotlin.jvm.internal.Ref

import app.tasks.SettingsMenu.OptionFactory as ViewFactory

import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.DownloadState
import br.marcelo.monumentbrowser.DownloadUtils
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.MonumentWebView
import br.marcelo.monumentbrowser.Notifier
import br.marcelo.monumentbrowser.R

import java.io.File
import java.util.ArrayList

/**
 * The four slots carry whatever a case needs, and the names do not fix their types. The slot named
 * context holds a URL string in case 18, a row container in case 12 and an item array in case 5. A
 * value of the wrong type surfaces only as a ClassCastException when run() reaches the cast.
 */
class DispatchRunnable(
    val first: Any?,
    val context: Any?,
    val second: Any?,
    val third: Any?,
    val caseId: Int
) : Runnable {

    /**
     * Lets a caller pass the Context first. It is stored in the context slot and the remaining
     * values keep their order.
     */
    constructor(context: Context, first: Any?, second: Any?, third: Any?, caseId: Int) : this(first, context, second, third, caseId)
    /**
     * Takes the activity fourth and stores it in the context slot, leaving first, second and third
     * in place.
     */
    constructor(first: Any?, second: Any?, third: Any?, activity: MainActivity, caseId: Int) : this(first, activity, second, third, caseId)
    /**
     * Builds case 3 with the holder in first, the grid container in second and the factory in
     * third, matching the reads in that case.
     */
    constructor(context: MainActivity, container: LinearLayout, adapter: ViewFactory, holder: Ref.ObjectRef<*>) : this(holder, context, container, adapter, 3)
    /**
     * Builds case 14 with the row reference in first and the URL in second, which is the order
     * case 14 reads them in.
     */
    constructor(context: MainActivity, url: String, row: Ref.ObjectRef<*>, list: LinearLayout) : this(row, context, url, list, 14)
    /**
     * Builds case 12 with the container in the context slot, the panel in second and the file in
     * third. Case 12 reads them back in that order, so this mapping and that case must change
     * together.
     */
    constructor(dialog: PopupDialog, file: File, container: LinearLayout, panel: LinearLayout) : this(dialog, container, panel, file, 12)
    /**
     * Builds case 10 with the activity in the context slot and the row container in second. It
     * differs from the constructor above only in the type of its fourth argument.
     */
    constructor(dialog: PopupDialog, file: File, container: LinearLayout, context: MainActivity) : this(dialog, context, container, file, 10)
    /**
     * Builds case 9 with the dialog in first, the view in second and the folder in third.
     */
    constructor(dialog: PopupDialog, view: TouchTrackingLayout, context: MainActivity, file: File) : this(dialog, context, view, file, 9)

    /**
     * Dispatches on caseId and runs on whatever thread calls it. Case 1 sleeps in a loop, so that
     * case must not run on the main thread.
     */
    override fun run() {
        when (caseId) {

            // 18 — download the given URL
            18 -> {
                // The activity sits in first and the URL in the context slot, which is the reverse
                // of case 17.
                val activity = first as MainActivity
                val url = context as String
                val referrer = second as String?
                val holder = third as TabPopup
                // With no content disposition or MIME type given, the name comes from the URL
                // alone. For example, a URL ending in /docs/report.pdf yields report.pdf.
                val fileName = URLUtil.guessFileName(url, null, null)
                MainActivity.startDownload(activity, fileName, url, null, null, referrer, 64)
                // The popup closes only after the download has been handed off.
                holder.onDismiss.run()
            }

            // 17 — download the URL held in the reference
            17 -> {
                val activity = context as MainActivity
                // The URL is read from the reference when this runs, so the value it holds at that
                // moment is used, not the value it held when this task was built.
                val url = first as Ref.ObjectRef<*>
                val referrer = second as String?
                val holder = third as TabPopup
                val fileName = URLUtil.guessFileName(url.element as String?, null, null)
                MainActivity.startDownload(activity, fileName, url.element as String, null, null, referrer, 64)
                holder.onDismiss.run()
            }

            16 -> { // 16 — ask whether to allow a host
                val activity = context as MainActivity
                val host = first as String
                val onAllow = second as Runnable
                val onDeny = third as Runnable
                // Builds a row with a switch for the remember choice. Both dialog actions receive
                // this row, so they can read the switch state when the user decides.
                val checkBox = SettingsRow(
                    0,
                    activity,
                    activity.getString(R.string.remember_choice),
                )
                checkBox.clickAction = ToggleCheckAction(checkBox)
                checkBox.background = null
                checkBox.setPadding(
                    Dimens.padding,
                    Dimens.verticalPadding,
                    Dimens.padding,
                    Dimens.iconSize,
                )
                checkBox.addSwitch(
                    false,
                    Dimens.dpToPxInt(320),
                    RunnableWrapper(MiscActionTask(23)),
                    RunnableWrapper(MiscActionTask(24)),
                )

                // Because the dialog cannot be cancelled, the user must press one of the two
                // buttons. The two actions share the host and checkbox and differ only in the
                // runnable and the final number they get.
                PopupDialog.DialogBuilder().apply {
                    title = activity.getString(R.string.popup_permission_allow)
                    body = host
                    confirmText = activity.getString(R.string.confirm)
                    cancelText = activity.getString(R.string.cancel)
                    onConfirm = ToggleHostTask(checkBox, host, onAllow, 0)
                    onCancel = ToggleHostTask(checkBox, host, onDeny, 1)
                    cancelable = false
                    parent = activity.rootLayout
                    extraView = checkBox
                    buttonMode = 0
                }.show()
            }

            15 -> { // 15 — inject the inspector script into the current tab
                val panel = second as LinearLayout
                val root = third as SettingsRow
                val activity = context as MainActivity
                // The current tab is dereferenced before the inspector check, so a missing tab
                // throws even when no inspector host is set.
                val tab = activity.currentTab!!
                if (activity.inspectorHost != null) {
                    val js = FileUtils.readAsset(activity, "features/inspector.js")
                    // The script result goes to SearchResultCallback in mode 0, which fills the
                    // panel under the root row.
                    tab.webView!!.evaluateJavascript(js, SearchResultCallback(panel, root, activity, tab, 0) as ValueCallback<String>)
                }
            }

            14 -> { // 14 — add a media entry
                val activity = context as MainActivity
                val url = second as String
                val row = first as Ref.ObjectRef<*>
                val list = third as LinearLayout
                // The listener gets the same row reference and URL, so it sees any later change to
                // row.element.
                val callback = SwitchClickListener(activity, row, url)
                activity.addMediaEntry(
                    url,
                    row.element as String?,
                    "media",
                    list,
                    callback,
                    true,
                    null,
                )
            }

            13 -> { // 13 — download a resource into the download folder
                val activity = context as MainActivity
                val name = first as String
                val resUrl = second as String
                val referrer = third as String
                // The name is sanitized before it is joined to the download folder. Only the final
                // path string is passed on, and the download entry itself is created there.
                val path = File(activity.getDownloadDir(), MainActivity.sanitizeFileName(name)).path
                DownloadUtils.createDownloadEntry(path, resUrl, referrer, true)
            }

            12 -> { // 12 — delete a file and shrink its row
                val dialog = first as PopupDialog
                val panel = second as LinearLayout
                val file = third as File
                val container = context as LinearLayout
                // The dialog closes first. The file is then deleted at once, and the row only
                // shrinks to 10 percent over 200 ms before RemoveViewTask takes it out of the
                // panel.
                dialog.dismiss()
                file.delete()
                // A ViewPropertyAnimator starts on its own on the next frame, so no start() call
                // is needed here or in cases 10 and 9.
                container.animate().scaleX(0.1f).scaleY(0.1f)
                    .setDuration(200L)
                    .withEndAction(RemoveViewTask(panel, container, 1))
            }

            11 -> { // 11 — open audio or video in an external app
                val menu = first as PopupDialog
                val audio = second as Ref.BooleanRef
                val src = third as String
                val ctx = context as Context
                menu.dismiss()
                // Any failure, such as no installed app handling the MIME type, is swallowed, and
                // the menu is already closed by then.
                try {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val uri: Uri
                    val type: String
                    if (audio.element) {
                        uri = Uri.parse(src)
                        type = "audio/*"
                    } else {
                        uri = Uri.parse(src)
                        type = "video/*"
                    }
                    intent.setDataAndType(uri, type)
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start from a Context that is not an
                    // Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    ctx.startActivity(intent)
                } catch (_: Exception) {
                }
            }

            10 -> { // 10 — delete a file or folder and shrink its row
                val dialog = first as PopupDialog
                val row = second as LinearLayout
                val file = third as File
                val activity = context as MainActivity
                dialog.dismiss()
                // A plain file is removed with delete(). A folder goes through
                // FileUtils.deleteRecursively, because delete() alone does not remove a folder
                // that has contents.
                if (!file.isDirectory) file.delete() else FileUtils.deleteRecursively(file)
                row.animate().scaleX(0.1f).scaleY(0.1f)
                    .setDuration(200L)
                    .withEndAction(RemoveSectionTask(activity, row, 3))
            }

            9 -> { // 9 — delete folder and animate out
                val dialog = first as PopupDialog
                val view = second as TouchTrackingLayout
                val activity = context as MainActivity
                val file = third as File
                dialog.dismiss()
                // The fade and slide are only scheduled here, and the folder is deleted right
                // after on this thread. Deletion therefore does not wait for the 200 ms animation,
                // and RemoveSurfaceTask runs once it ends.
                view.animate().alpha(0f).setDuration(200L).translationX(100f)
                    .setDuration(200L)
                    .withEndAction(RemoveSurfaceTask(activity, view, 1))
                FileUtils.deleteRecursively(file)
            }

            8 -> { // 8 — collect image URLs from the page
                val tab = first as BrowserTab
                val section = second as LinearLayout
                val loading = third as SettingsRow
                val activity = context as MainActivity
                // The script gathers img sources, image elements and the first background-image of
                // every element. It returns them as one string in which each entry is url, kind
                // and type separated by spaces and closed by the |||eol||| marker. Each block has
                // its own try, so a failure in one still returns what the others found.
                tab.webView!!.evaluateJavascript(
                    "function xmntgetdwlbds() {var xstr= '';\ttry {\tvar xzimg = document.querySelectorAll('img');\tfor(var i = 0;i<xzimg.length;++i) {\t        var xrd = xzimg[i];        if (xrd.src!='') xstr += xrd.src + ' ' + 'image' + ' ' + xrd.type + ' |||eol||| ';\t}\t} catch(e){ }\ttry {\tvar ximages = document.querySelectorAll('image');\tfor(var i = 0;i<ximages.length;++i) {\t\t\tvar xrd = ximages[i];        if (xrd.src != '')xstr += xrd.src + ' ' + 'imagge' + ' ' +xrd.type+' |||eol||| ';\t}\t} catch(e){ }\ttry {\tvar ximages = document.querySelectorAll('*');\tfor(var i = 0;i<ximages.length;++i) {\t\t\tvar xrd = ximages[i];       try {       var style = window.getComputedStyle(xrd)['background-image'];        if (style !== 'none'){               style = style.split(',')[0];               style = style.substring(4,style.length-1);               if(!style.startsWith('ar-'))xstr += style + ' ' + 'image' + ' ' +xrd.type+' |||eol||| ';                       }       } catch(rt){}\t}\t} catch(e){ }return xstr;}xmntgetdwlbds();",
                    SearchResultCallback(section, loading, activity, tab, 1) as ValueCallback<String>,
                )
            }

            7 -> { // 7 — show the blurred info surface
                val failure = first as RelativeLayout
                val suggestion = second as StyledTextView
                val navigation = third as RelativeLayout
                val activity = context as MainActivity
                // The overlay is hidden before the root layout is captured, so it does not appear
                // in the blurred snapshot.
                activity.overlayView!!.visibility = View.GONE
                failure.background = BitmapDrawable(
                    activity.resources,
                    ViewSnapshots.blur(activity, ViewSnapshots.capture(activity.rootLayout), 25f),
                )
                // Both views move to fixed fractions of the screen. With a 2000 px screen the
                // navigation lands at y=600, and at a density where 70 dp is 140 px the suggestion
                // lands at 460.
                suggestion.animate().y((activity.screenHeight * 0.3).toFloat() - Dimens.dpToPxInt(
                    70
                )).setDuration(200L).start()
                navigation.animate().y((activity.screenHeight * 0.3).toFloat()).setDuration(200L).start()
                failure.animate().alpha(1f).setDuration(200L).start()
            }

            6 -> { // 6 — refresh downloads
                val activity = context as MainActivity
                val folderName = first as String?
                val files = second as ArrayList<File>
                val margin = third as Ref.IntRef
                val list = activity.downloadsList!!
                // A new adapter is made on every refresh, with the margin read from the shared
                // IntRef when this runs.
                val adapter = FileListAdapter(activity, folderName, files, list)
                adapter.verticalMargin = margin.element
                activity.downloadsList!!.setAdapter(adapter)
                adapter.notifyDataSetChanged()
            }

            5 -> { // 5 — store option values and confirm
                val dialog = first as PopupDialog
                val items = context as Array<MainActivity.ItemInfo>
                val fields = second as ArrayList<CustomHomeView>
                val action = third as Runnable
                dialog.dismiss()
                // Each item takes the value from the view at its own index, so the fields list
                // must be at least as long as the items. All values are stored before the action
                // runs.
                items.forEach { it.value = fields[items.indexOf(it)].getValue() }
                action.run()
            }

            4 -> { // 4 — init controls
                val downloads = first as TextView
                val settings = second as TextView
                val exit = third as TextView
                val activity = context as MainActivity
                // In low RAM mode the search bar keeps a right margin of three icon sizes, and the
                // extra home view is taken out.
                if (BrowserSettings.lowRamMode) {
                    (activity.searchBar!!.layoutParams as ViewGroup.MarginLayoutParams).rightMargin =
                        Dimens.iconSize * 3
                    activity.homeView!!.removeView(activity.homeExtraView)
                }
                // The search box is looked up and set up only once and then kept on the activity.
                // Its listeners and colors are not applied again on later runs.
                if (activity.homeSearchBox == null) {
                    val view = activity.homeView!!
                    activity.homeSearchBox =
                        view.findViewById<AutoCompleteTextView>(R.id.HOME_SEARCH_BOX)
                    activity.homeSearchBox!!.setOnEditorActionListener(
                        EditorActionHandler(
                            0,
                            activity,
                        ),
                    )
                    activity.homeSearchBox!!.setOnFocusChangeListener(UrlFocusListener(activity))
                    activity.homeSearchBox!!.setTextColor(StatusBarTheme.getAccentColor())
                    activity.homeSearchBox!!.setHintTextColor(
                        StatusBarTheme.statusColors[StatusBarTheme.themeIndex][3],
                    )
                }
                // All three buttons share the pressed background and differ only in the action id
                // passed to ActivityActionListener.
                downloads.setBackgroundResource(R.drawable.pressed_effect_round)
                downloads.setOnClickListener(ActivityActionListener(activity, 5))
                settings.setBackgroundResource(R.drawable.pressed_effect_round)
                settings.setOnClickListener(ActivityActionListener(activity, 6))
                exit.setBackgroundResource(R.drawable.pressed_effect_round)
                exit.setOnClickListener(ActivityActionListener(activity, 7))
            }

            3 -> { // 3 — list whitelist candidates
                val activity = context as MainActivity
                val grid = second as LinearLayout
                val factory = third as ViewFactory
                val holder = first as Ref.ObjectRef<*>
                // Each pair holds a display label and a wildcard host pattern, and the blocked
                // check uses the label. The list holds eight pairs.
                val content = mutableListOf(
                    arrayOf("facebook.com", "*.facebook.com"),
                    arrayOf("facebook fbcdn.net", "*.fbcdn.net"),
                    arrayOf("instagram.com", "*.instagram.com"),
                    arrayOf("bing.com", "*.bing.com"),
                    arrayOf("google.com", "*.google.com"),
                    arrayOf("reddit.com", "*.reddit.com"),
                    arrayOf("twitter.com", "*.twitter.com"),
                    arrayOf("ampproject.org", "*.ampproject.org"),
                )
                // runOnUiThread runs these tasks in the order they are posted, so the strict
                // option row comes first, then each candidate in list order, then ZoomResetTask.
                // The presence of the .artfcs file under the backup root sets the strict option's
                // initial state.
                activity.runOnUiThread(
                    StrictOptionAdder(
                        grid,
                        factory,
                        File(FileUtils.backupRootDir, ".artfcs").exists(),
                        activity,
                    ),
                )
                content.forEach { link ->
                    val blocked = MonumentWebView.isBlockedHost(link[0])
                    activity.runOnUiThread(
                        AllowPromptRunnable(
                            grid,
                            factory,
                            blocked,
                            activity,
                            link,
                        ),
                    )
                }
                activity.runOnUiThread(ZoomResetTask(4, activity, holder))
            }

            2 -> { // 2 — pass the entered value on
                val callback = first as ValueCallback<Any>
                val row = second as CustomHomeView
                val menu = third as PopupDialog
                // The value is passed on before the menu closes, so the callback still runs while
                // the dialog is shown.
                callback.onReceiveValue(row.getValue())
                menu.dismiss()
            }

            1 -> { // 1 — wait for download threads and report progress
                val state = first as MainActivity.PartState
                val tabc = context as Notifier.HlsDownload
                val states = second as ArrayList<MainActivity.PartState>
                val threads = third as ArrayList<Thread>
                while (true) {
                    // Threads and states are parallel lists, and each thread's done flag is found
                    // at the thread's own index. For example, with three threads and two done,
                    // count is 2, so the loop waits unless cancellation is set.
                    val count = threads.count { states[threads.indexOf(it)].done }
                    // When all parts finish, or cancellation is set, the loop marks the shared
                    // state done and returns. After a cancel it first sleeps 100 ms.
                    val done = if (count == threads.size) {
                        true
                    } else if (!tabc.download.cancelFlag.cancelled) {
                        false
                    } else {
                        Thread.sleep(100)
                        true
                    }
                    if (done) {
                        state.done = true
                        return
                    }
                    Thread.sleep(500)
                    // About once a second the progress shows the total bytes of all parts, and the
                    // half-second sleeps on either side of the update set that pace.
                    val totalMax = states.sumOf { it.downloaded }
                    tabc.byteCount = totalMax
                    tabc.download.updateProgressOnUi(
                        0,
                        totalMax,
                        DownloadUtils.formatSize(totalMax),
                        true,
                        tabc.activity,
                        true,
                    )
                    Thread.sleep(500)
                }
            }

            0 -> { // 0 — delete the error file and report the status
                val errorFile = first as Ref.ObjectRef<*>
                val status = second as DownloadState
                val activity = context as MainActivity
                val dir = third as File
                (errorFile.element as File).delete()
                // The status is reported on the main thread through BrowserTask in mode 0.
                activity.runOnUiThread(BrowserTask(status, activity, dir, 0))
            }

            else -> { // open the URL in a new tab
                val activity = first as MainActivity
                val tab = context as BrowserTab
                val url = second as String
                val holder = third as TabPopup
                // The new tab shares the owner of the given tab and the activity's taber and root
                // layout. The constructor has already set the tab up when the URL loads.
                val newTab = BrowserTab(tab.activity)
                // The new tab is attached to the strip and root layout before navigating. It is
                // then shown as a card and the popup is closed.
                newTab.tabStrip = activity.tabStrip
                newTab.tabContainer = activity.rootLayout
                newTab.navigate(url)
                newTab.showAsCard(false)
                holder.onDismiss.run()
            }
        }
    }
}
