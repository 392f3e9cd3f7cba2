/*
 * Runs one of many UI and settings actions on a MainActivity, picked by the integer id given at
 * construction, through a single when in run(). Several branches tear down popup, dialog, drawer,
 * menu, list, prompt and sheet views that the activity holds as nullable fields: they detach them
 * from rootLayout, clear their children and then null the fields, so those fields must already be
 * set. Branch 11 performs startup. It picks the initial URL or saved session, selects private or
 * normal storage directories, builds the user agent and starts background work. Other branches
 * persist on/off settings as marker files and pass follow-up work to SettingsActionTask,
 * ZoomResetTask or AdapterUpdateTask, either on the UI thread or on a new Thread.
 */
package app.tasks

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.widget.LinearLayout
import app.layout.Dimens
import app.tasks.FileUtils.appDataDir
import app.tasks.FileUtils.backupRootDir
import app.tasks.FileUtils.cookiesDir
import app.tasks.FileUtils.pagesDir
import app.tasks.FileUtils.readFile
import app.tasks.FileUtils.tempDir
import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * Implemented as a Runnable so it can be handed to a Thread or to runOnUiThread. Any id outside 0
 * to 28 falls to the else branch, which enables ad-block list 1.
 */
class MainActivityTask(val activity: MainActivity, val id: Int): Runnable {
	
	override fun run() {
		when (id) {
			0, 1 -> {
				// Any of these non-null assertions or casts can throw if the popup was already
				// partly removed; the fields below are nulled either way, so both always end up
				// null.
				try {
					activity.popupBackground!!.background = null
					activity.rootLayout!!.removeView(activity.popupBackground)
					activity.rootLayout!!.removeView(activity.popupScrollView!!)
					// The scroll view's first child and that child's first child are both treated
					// as ViewGroups, and they are cleared innermost first.
					val r = activity.popupScrollView!!.getChildAt(0) as ViewGroup
					(r.getChildAt(0) as ViewGroup).removeAllViews()
					r.removeAllViews()
					activity.popupScrollView!!.removeAllViews()
					activity.popupBackground!!.removeAllViews()
				} catch (ignored: Exception) {
				}
				activity.popupBackground = null
				activity.popupScrollView = null
			}
			// The container's tag must hold a Runnable, which runs before any view is removed;
			// there is no try here, so a null container or tag makes run() throw.
			2 -> {
				(activity.dialogContainer!!.tag as Runnable).run()
				activity.dialogContainer!!.removeAllViews()
				activity.rootLayout!!.removeView(activity.dialogContainer)
				activity.dialogContainer = null
				activity.dialogOptions = null
				activity.dialogContent = null
			}
			3 -> activity.loadingOverlay!!.visibility = View.GONE
			4, 5 -> {
				// Shows the drawer with an opaque scrim and the panel at zero offset.
				activity.drawerScrim!!.alpha = 1f
				activity.drawerPanel!!.translationX = 0f
			}
			6, 7 -> {
				activity.drawerScrim!!.alpha = 0f
				// The panel is shifted 276 dp along x, but only the scrim is removed from
				// rootLayout; the panel and content are just emptied and dereferenced.
				activity.drawerPanel!!.translationX = Dimens.dpToPx(276f)
				activity.rootLayout!!.removeView(activity.drawerScrim)
				activity.drawerContent!!.removeAllViews()
				activity.drawerPanel!!.removeAllViews()
				activity.drawerScrim!!.removeAllViews()
				activity.drawerScrim = null
				activity.drawerPanel = null
				activity.drawerContent = null
			}
			8 -> {
				activity.enterFullscreen()
				try {
					// After entering fullscreen, the marker file fscr is created under
					// backupRootDir if absent; IO failures are ignored.
					val fscr = File(backupRootDir, "fscr")
					if (!fscr.exists()) {
						fscr.createNewFile()
					}
				} catch (ignored: Exception) {
				}
			}
			9 -> activity.updateLayout()
			10 -> {
				BrowserTab.closeAll()
				activity.runOnUiThread ( SettingsActionTask(activity, 10) )
			}
			11 -> {
				// If reading openTabs throws, it gets a fresh empty list so that later tab code
				// has one to use.
				if (runCatching { BrowserTab.openTabs }.isFailure) {
					BrowserTab.openTabs = ArrayList()
				}
				Dimens.itemHeight = Dimens.dpToPxInt(53)
				// f holds a single URL to open and f1 holds saved session text; the Ref holders
				// let ZoomResetTask read the same values. Precedence is the intent's url extra,
				// then sessionFile, then lastUrlFile, then the home page.
				val f = Ref.ObjectRef<String?>()
				val f1 = Ref.ObjectRef<String?>()
				Thread(SettingsActionTask(activity, 1)).start()
				if (!backupRootDir.exists()) {
					backupRootDir.mkdirs()
				}
				if (activity.intent.hasExtra("url")) {
					f.element = activity.intent.extras!!.getString("url")
				} else if (activity.sessionFile().exists()) {
					f1.element = readFile(activity.sessionFile())
					// Session text under 5 characters, such as "ab", is discarded and the home
					// page is opened instead.
					if (f1.element!!.length < 5) {
						f1.element = null
						f.element = BrowserSettings.homePage
					}
				} else {
					val p = activity.lastUrlFile()
					// The last-URL file is used only if it is longer than 3 bytes.
					f.element = if (p.exists() && p.length() > 3L) readFile(p) else BrowserSettings.homePage
				}
				// The privatemode marker is deleted once read, so it affects only this start.
				// Private mode redirects tempDir, bookmarksDir and appDataDir into cacheDir and
				// renames the WebView directory.
				if (activity.intent.hasExtra("private") || File(backupRootDir, "privatemode").exists()) {
					try {
						File(backupRootDir, "privatemode").delete()
					} catch (ignored: Exception) {
					}
					BrowserSettings.offlineReady = true
					tempDir = File(activity.cacheDir, "files/RecentTabsOffline")
					if (!tempDir!!.exists()) {
						tempDir!!.mkdirs()
					}
					FileUtils.bookmarksDir = File(activity.cacheDir, "files/BrowseHistoryOffline")
					appDataDir = File(activity.cacheDir, "files/SavedDataOffline")
					File(activity.cacheDir.parentFile, BrowserSettings.webViewDirName).renameTo(File(activity.cacheDir.parentFile, BrowserSettings.webViewSessionDirName))
					Thread(BackgroundTask()).start()
				} else {
					BrowserSettings.initStorage(activity)
				}
				if (Build.VERSION.SDK_INT >= 24) {
					try {
						// Drops "Version/4.0 " and replaces everything up to the first ")" with a
						// prefix built from release and model. For example, "Mozilla/5.0 (Linux;
						// Android 10; X; wv) AppleWebKit/537.36" keeps only " AppleWebKit/537.36".
						BrowserSettings.UserAgent.defaultUserAgent = WebSettings.getDefaultUserAgent(activity).replace("Version/4.0 ", "")
						BrowserSettings.UserAgent.defaultUserAgent = "Mozilla/5.0 (Linux; Android ${Build.VERSION.RELEASE};  ${Build.MODEL})" + BrowserSettings.UserAgent.defaultUserAgent!!.substring(BrowserSettings.UserAgent.defaultUserAgent!!.indexOf(")") + 1)
						BrowserSettings.UserAgent.userAgent = BrowserSettings.UserAgent.defaultUserAgent
					} catch (ignored: Exception) {
						// On failure, or below API 24, userAgent takes whatever defaultUserAgent
						// already holds.
						BrowserSettings.UserAgent.userAgent = BrowserSettings.UserAgent.defaultUserAgent
					}
				} else {
					BrowserSettings.UserAgent.userAgent = BrowserSettings.UserAgent.defaultUserAgent
				}
				val uaPref = File(backupRootDir, "UserAgent_Prefs")
				if (uaPref.exists()) {
					// The file is read as mode=agent, and a mode starting with Mobile keeps the
					// default agent. Any other mode uses the text after "=", so content without
					// "=" throws at uaList[1].
					val uaList = readFile(uaPref).split("=")
					BrowserSettings.UserAgent.userAgent = if (uaList[0].startsWith("Mobile")) BrowserSettings.UserAgent.defaultUserAgent else uaList[1]
					BrowserSettings.desktopUserAgent = uaList[0].startsWith("Desktop")
					uaList[0].startsWith("IOS")
				}
				// A TOOLBAR_Prefsx marker or low-RAM mode forces toolbarMode to 0.
				if (File(backupRootDir, "TOOLBAR_Prefsx").exists() || BrowserSettings.lowRamMode) {
					BrowserSettings.toolbarMode = 0
				}
				// A direct URL takes priority over a session; a URL under 5 characters becomes the
				// home page. ZoomResetTask gets mode 0 for a URL and mode 1 for a session.
				if (f.element != null) {
					if (f.element!!.length < 5) {
						f.element = BrowserSettings.homePage
					}
					activity.runOnUiThread ( ZoomResetTask(0, activity, f) )
				} else if (f1.element != null) {
					activity.runOnUiThread ( ZoomResetTask(1, activity, f1) )
				}
				try {
					pagesDir = File(backupRootDir, "AdblockerListsOffline")
					if (!pagesDir!!.exists()) {
						pagesDir!!.mkdirs()
					}
					val adblList1SettingValue = File(backupRootDir, "ADBL1")
					val adblList2SettingValue = File(backupRootDir, "ADBL2")
					// Ad-block settings are stored inverted, so an existing ADBL1 or ADBL2 file
					// means that list is disabled.
					BrowserSettings.adBlockList1Enabled = !adblList1SettingValue.exists()
					BrowserSettings.isAntisocialEnabled()
					BrowserSettings.adBlockList2Enabled = !adblList2SettingValue.exists()
					if (BrowserSettings.adBlockList1Enabled) {
						BrowserSettings.startBackgroundTask(activity)
					}
				} catch (ignored: Exception) {
				}
				// Mode 2 always starts on a new thread, even when f1 is null.
				Thread(ZoomResetTask(2, activity, f1)).start()
			}
			12 -> {
				// With w = 1064 and totalItemHeight = 150, 7 items fit, so tabItemWidth is 152,
				// height is 98, and SettingsActionTask gets 5 because 7 > 6.
				val w = activity.contentWidth - Dimens.dp6
				val tabContentAmount = Math.floor((w / Dimens.totalItemHeight).toDouble())
				activity.tabItemWidth = (w / tabContentAmount).toInt()
				activity.runOnUiThread ( SettingsActionTask(activity, if (tabContentAmount <= 6) 4 else 5) )
				activity.tabItemHeight = (activity.tabItemWidth * 0.65).toInt()
				activity.tabPreviewHeight = activity.tabItemHeight
			}
			13 -> {
				// Also clears the anchor's tag before dropping all three menu references.
				activity.rootLayout!!.removeView(activity.menuPanel)
				val s = activity.menuScrollView!!.getChildAt(0) as LinearLayout
				s.removeAllViews()
				activity.menuScrollView!!.removeAllViews()
				activity.menuPanel!!.removeAllViews()
				activity.menuAnchor!!.tag = null
				activity.menuPanel = null
				activity.menuScrollView = null
				activity.menuAnchor = null
			}
			14 -> {
				// Same teardown as the menu branch, applied to the list views.
				activity.rootLayout!!.removeView(activity.listPanel)
				(activity.listScrollView!!.getChildAt(0) as ViewGroup).removeAllViews()
				activity.listScrollView!!.removeAllViews()
				activity.listPanel!!.removeAllViews()
				activity.listAnchor!!.tag = null
				activity.listPanel = null
				activity.listScrollView = null
				activity.listAnchor = null
			}
			15 -> {
				// Unlike id 2, a missing or failing tag Runnable is ignored and removal still
				// proceeds.
				try {
					(activity.promptContainer!!.tag as Runnable).run()
				} catch (ignored: Exception) {
				}
				activity.promptContainer!!.removeAllViews()
				activity.rootLayout!!.removeView(activity.promptContainer)
				activity.promptContainer = null
				activity.promptContent = null
			}
			16 -> activity.reloadContent()
			17 -> try {
				// Everything sits in one try, so if a step throws, later steps, including nulling
				// the fields, are skipped.
				activity.rootLayout!!.removeView(activity.sheetPanel)
				(activity.sheetScrollView!!.getChildAt(0) as ViewGroup).removeAllViews()
				activity.sheetScrollView!!.removeAllViews()
				activity.sheetPanel!!.removeAllViews()
				activity.sheetPanel!!.background = null
				activity.sheetPanel = null
				activity.sheetAnchor = null
			} catch (ignored: Exception) {
			}
			18 -> {
				try {
					// The speeddial marker makes the shortcut assets copy only once.
					val fSpeedDial = File(activity.filesDir, "speeddial 1.2")
					if (!fSpeedDial.exists()) {
						fSpeedDial.createNewFile()
						BrowserSettings.copyShortcutAssets(activity)
					}
				} catch (ignored: Exception) {
				}
				// listFiles() returns null if cookiesDir is missing, and the assertion then
				// throws. Entries are sorted by path, and only directories go to AdapterUpdateTask
				// mode 1.
				val files: Array<File> = cookiesDir.listFiles()!!
				if (files.size > 1) {
					files.sort()
				}
				val idmDir = ArrayList<File>()
				for (current: File in files) {
					if (current.isDirectory) {
						idmDir.add(current)
					}
				}
				activity.runOnUiThread(AdapterUpdateTask(activity, idmDir, 1))
			}
			19 -> {
				// Disables list 2 and restarts background work only if list 1 is on, whereas id 20
				// enables list 2 and always starts it.
				BrowserSettings.setAdBlockList2(false)
				try {
					backupRootDir.parentFile
				} catch (ignored: Exception) {
				}
				if (BrowserSettings.adBlockList1Enabled) {
					BrowserSettings.startBackgroundTask(activity)
				}
			}
			20 -> {
				BrowserSettings.setAdBlockList2(true)
				BrowserSettings.startBackgroundTask(activity)
			}
			21 -> {
				// Location permission is requested with request code 1, only on API 23+ and only
				// if it is missing; the dialog flag is set regardless.
				if (Build.VERSION.SDK_INT >= 23) {
					if (!BrowserSettings.hasLocationPermission(activity)) {
						activity.requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 1)
					}
				}
				BrowserSettings.setAllowLocationDialog(true)
			}
			22 -> {
				// The stpx marker mirrors askBeforePopups: id 22 creates it and id 23 deletes it.
				val fBrowserIPCB = File(backupRootDir, "stpx")
				BrowserSettings.askBeforePopups = true
				try {
					fBrowserIPCB.createNewFile()
				} catch (ignored: Exception) {
				}
			}
			23 -> {
				val fBrowserIPCB = File(backupRootDir, "stpx")
				BrowserSettings.askBeforePopups = false
				try {
					fBrowserIPCB.delete()
				} catch (ignored: Exception) {
				}
			}
			24 -> {
				if (Build.VERSION.SDK_INT >= 23) {
					// Opens the overlay-permission screen for this package with request code 0
					// when needed. popoutBlocked and the popout marker are set even if permission
					// is not granted.
					if (!Settings.canDrawOverlays(activity)) {
						val intent = Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
						activity.startActivityForResult(intent, 0)
					}
				}
				BrowserSettings.popoutBlocked = true
				try {
					File(backupRootDir.parentFile, "popout").createNewFile()
				} catch (ignored: Exception) {
				}
			}
			25 -> {
				try {
					// Ids 25 and 26 create and delete the file returned by
					// MainActivity.toggleFile().
					MainActivity.toggleFile().createNewFile()
				} catch (ignored: Exception) {
				}
			}
			26 -> {
				MainActivity.toggleFile().delete()
			}
			27 -> activity.applySetting(true)
			28 -> activity.applySetting(false)
			else -> {
				BrowserSettings.setAdBlockList1(true)
				BrowserSettings.startBackgroundTask(activity)
			}
		}
	}
	
}
