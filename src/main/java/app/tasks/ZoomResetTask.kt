/*
 * Runs one of several jobs for the browser's main activity, chosen by the integer mode given at
 * construction. Mode 0 opens a URL in a new tab. Mode 1 restores a saved tab from a temp folder.
 * Mode 2 runs a startup sequence. Mode 3 loads saved pages from the downloads folder. Any other
 * mode builds a column of maintenance buttons. The shared Ref carries a different type for each
 * mode: a URL string, a token, an optional string, a runnable list or a layout. Callers must
 * supply the type the mode expects.
 */
package app.tasks

import android.app.ActivityManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.LinearLayout
import br.marcelo.monumentbrowser.BrowserSettings
import br.marcelo.monumentbrowser.BrowserTab
import br.marcelo.monumentbrowser.MainActivity
import br.marcelo.monumentbrowser.R
import app.layout.Dimens
import app.layout.RunnableWrapper
import app.layout.SettingsRow
import kotlin.jvm.internal.Ref
import java.io.File
import java.util.ArrayList
import java.util.Date

/**
 * Each branch casts state.element to the type it needs. If the element has another type, a
 * ClassCastException is thrown, and in modes 0 and 1 that cast is not inside a try.
 */
class ZoomResetTask(val mode: Int, val activity: MainActivity, val state: Ref.ObjectRef<*>) : Runnable  {

	override fun run() {
		when (mode) {
			0 -> {
				// Here r is the Ref itself, and its element is cast to the URL string at the call.
				val r = state
				// the current time serves as the new tab's token
				MainActivity.openUrlInNewTab(activity, r.element as String, StringBuilder("").append(Date().time).toString())
			}
			1 -> {
				// reopen the tab saved under the given token
				val r = state.element as String
				// When offlineReady is true, nothing is restored.
				if (!BrowserSettings.offlineReady) {
					try {
						// The token names a folder under tempDir. That folder's name, which is the
						// token itself, is passed to the BrowserTab constructor.
						val f = File(FileUtils.tempDir, r)
						if (f.exists()) {
							// The folder must contain a file named URL, and its contents are read
							// as the address to open. A missing folder or file restores nothing.
							val url = File(f, "URL")
							if (url.exists()) {
								val tab = BrowserTab(activity, f.name)
								// The tab is attached to the activity's tab strip and main layout
								// before it navigates and lays out, and the activity's tab list is
								// refreshed last.
								tab.tabStrip = activity.tabStrip
								tab.tabContainer = activity.mainLayout
								tab.navigate(FileUtils.readFile(url))
								tab.refreshLayout()
								activity.refreshTabs()
							}
						}
					} catch (e: Exception) {}
				}
			}
			2 -> {
				// Threads 12 and 18 run alongside the rest of this sequence, and nothing here
				// waits for them.
				Thread(MainActivityTask(activity, 12)).start()
				// The pinned-offline folder is reassigned under backupRootDir each time this runs
				// and is created only if it does not exist.
				FileUtils.pinnedPagesOfflineDir = File(FileUtils.backupRootDir, "PinnedPagesOffline")
				if (!FileUtils.pinnedPagesOfflineDir.exists())
					FileUtils.pinnedPagesOfflineDir.mkdirs()

				Thread(MainActivityTask(activity, 18)).start()

				// If a file named fscr exists, fullscreen is turned on. The flag is set on this
				// thread before the UI action is posted.
				if (File(FileUtils.backupRootDir, "fscr").exists()) {
					activity.isFullscreen = true
					activity.runOnUiThread(SettingsActionTask(activity, 13))
				}
				// This element may be null, and it is passed unchanged to MultiActionRunnable mode
				// 3.
				val r = state.element as String?
				activity.runOnUiThread(MiscActionTask(15))
				// This marker is looked up in the parent of backupRootDir, not in backupRootDir
				// itself.
				if (File(FileUtils.backupRootDir.parentFile, "wvWholeDraw").exists())
					activity.runOnUiThread(MiscActionTask(16))
				if (MainActivity.publicModeFile().exists()) {
					activity.enablePublicMode()
					activity.runOnUiThread(MaintenanceAction(activity, 8))
				}
				Thread(MultiActionRunnable(r, activity, 3)).start()
				activity.runOnUiThread(MaintenanceAction(activity, 9))
				Thread(FirstRunTask(activity)).start()
				// Sets the recents entry to the app name, the launcher icon and a fixed color.
				val bitmap: Bitmap = BitmapFactory.decodeResource(activity.resources, R.mipmap.mb_icon)
				activity.setTaskDescription(ActivityManager.TaskDescription(activity.getString(R.string.app_name),
						bitmap, -16215841))

				// getIdentifier returns 0 when the system dimension is not found, so in that case
				// statusBarHeight becomes 0.
				val resourceId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
				BrowserSettings.statusBarHeight = if (resourceId > 0) activity.resources.getDimensionPixelSize(resourceId) else 0

				// Settings loading starts only after every task above has been started or posted.
				BrowserSettings.loadSettingsAsync(activity)
			}
			3 -> {
				val folders: Array<File> = FileUtils.downloadsDir.listFiles()
				// Both the top-level folders and each folder's files are sorted with
				// FileAgeComparator before use.
				folders.sortWith(FileAgeComparator<File>())
				for (dirs in folders) {
					// A regular file lists nothing and is skipped.
					val dirFiles: Array<File> = dirs.listFiles() ?: continue
					dirFiles.sortWith(FileAgeComparator<File>())
					for (file in dirFiles) {
						try {
							// Nothing is added while savedPagesLayout is null. Each file is passed
							// to addSavedPage together with the shared runnable list in state.
							if (dirs.isDirectory && activity.savedPagesLayout != null)
								activity.addSavedPage(file, state.element as ArrayList<Runnable>)
						} catch (e: Exception) {}

					}
				}
				// Blocks the calling thread for 100 ms before the list is run.
				Thread.sleep(100)

				// run the icon loaders collected above
				for (i in (state.element as ArrayList<Runnable>).indices) {
					// An exception from one runnable is swallowed, so the remaining runnables
					// still run.
					try {
						(state.element as ArrayList<Runnable>)[i].run()
					} catch (e: Exception) {}

				}
			}
			else -> {
				// Builds ten rows in this order. The first four get the cyan pressed background
				// and a centered title. The last six get drawable 9 of the current theme's set and
				// a fixed text color.
				val colors = StatusBarTheme.drawableSets
				val backup = SettingsRow(activity.getString(R.string.backup),
						15, activity)
				backup.setBackgroundResource(R.drawable.pressed_effect_round_cyan)
				Dimens.elevation.applyElevation(backup, 6f)
				backup.centerTitle()
				backup.setTextColor(-0x1)
				// The cast requires that SettingsRow already gave the row
				// LinearLayout.LayoutParams. The width is switched to wrap its content.
				backup.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(backup.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px10, Dimens.px5, Dimens.px10)
				// Clicking the row runs SettingsActionTask mode 29 through the wrapper.
				backup.clickAction = RunnableWrapper(SettingsActionTask(activity, 29))

				(state.element as LinearLayout).addView(backup)

				// Despite its variable name, this is the restore-backup row. It and the later rows
				// map to MaintenanceAction modes 0 through 7 in order, except the icons row.
				val downloadsDir = SettingsRow(activity
						.getString(R.string.restore_backup), 15,
						activity)
				downloadsDir.setBackgroundResource(R.drawable.pressed_effect_round_cyan)
				Dimens.elevation.applyElevation(downloadsDir, 6f)
				downloadsDir.centerTitle()
				downloadsDir.setTextColor(-0x1)
				downloadsDir.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(downloadsDir.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px10, Dimens.px5, Dimens.px10)
				downloadsDir.clickAction = RunnableWrapper(MaintenanceAction(activity, 0))

				(state.element as LinearLayout).addView(downloadsDir)

				val speedDials = SettingsRow(activity.getString(R.string.refresh_speed_dial),
						15, activity)
				speedDials.setBackgroundResource(R.drawable.pressed_effect_round_cyan)
				Dimens.elevation.applyElevation(speedDials, 6f)
				speedDials.centerTitle()
				speedDials.setTextColor(-0x1)
				speedDials.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(speedDials.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px10, Dimens.px10, Dimens.px10)
				speedDials.clickAction = RunnableWrapper(MaintenanceAction(activity, 1))

				(state.element as LinearLayout).addView(speedDials)


				val permPolicy = SettingsRow(activity.getString(R.string.permission_policy),
						15, activity)
				permPolicy.setBackgroundResource(R.drawable.pressed_effect_round_cyan)
				Dimens.elevation.applyElevation(permPolicy, 6f)
				permPolicy.centerTitle()
				permPolicy.setTextColor(-0x1)
				permPolicy.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(permPolicy.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px10, Dimens.px10, Dimens.px10)
				permPolicy.clickAction = RunnableWrapper(MaintenanceAction(activity, 2))

				(state.element as LinearLayout).addView(permPolicy)


				val deleteTree = SettingsRow(activity.getString(R.string.delete_saved_pages),
						15, activity)
				// Indexes the theme's drawable set first by the current themeIndex, then by 9.
				deleteTree.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(deleteTree, 6f)
				deleteTree.setTextColor(-16070706)
				deleteTree.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(deleteTree.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.iconSize + Dimens.iconSize, Dimens.px10, Dimens.px5)
				deleteTree.clickAction = RunnableWrapper(MaintenanceAction(activity, 3))

				(state.element as LinearLayout).addView(deleteTree)


				val deleteRAMSaved = SettingsRow(activity.getString(R.string.delete_cache),
						15, activity)
				deleteRAMSaved.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(deleteRAMSaved, 6f)
				deleteRAMSaved.setTextColor(-16070706)
				deleteRAMSaved.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(deleteRAMSaved.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px15, Dimens.px5, Dimens.px5)
				deleteRAMSaved.clickAction = RunnableWrapper(MaintenanceAction(activity, 4))

				(state.element as LinearLayout).addView(deleteRAMSaved)

				val history = SettingsRow(activity.getString(R.string.clear_history),
						15, activity)
				history.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(history, 6f)
				history.setTextColor(-16070706)
				history.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(history.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px15, Dimens.px5, Dimens.px5)
				history.clickAction = RunnableWrapper(MaintenanceAction(activity, 5))

				(state.element as LinearLayout).addView(history)

				val icons = SettingsRow(activity.getString(R.string.clear_icons),
						15, activity)
				icons.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(icons, 6f)
				icons.setTextColor(-16070706)
				icons.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(icons.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px15, Dimens.px5, Dimens.px5)
				// Unlike its neighbours, this row runs MiscActionTask mode 14 rather than a
				// MaintenanceAction.
				icons.clickAction = RunnableWrapper(MiscActionTask(14))

				(state.element as LinearLayout).addView(icons)

				val cookies = SettingsRow(activity.getString(R.string.delete_cookies_cache),
						15, activity)
				cookies.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(cookies, 6f)
				cookies.setTextColor(-16070706)
				cookies.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(cookies.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px15, Dimens.px10, Dimens.px5)
				cookies.clickAction = RunnableWrapper(MaintenanceAction(activity, 6))

				(state.element as LinearLayout).addView(cookies)

				val deleteAppData = SettingsRow(activity.getString(R.string.delete_all_app_data),
						15, activity)
				deleteAppData.setBackgroundResource(colors[StatusBarTheme.themeIndex][9])
				Dimens.elevation.applyElevation(deleteAppData, 6f)
				deleteAppData.setTextColor(-16070706)
				deleteAppData.layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT
				(deleteAppData.layoutParams as LinearLayout.LayoutParams).setMargins(Dimens.px10,
						Dimens.px15, Dimens.px10, Dimens.px5)
				// The last row added is the delete-all-app-data row, bound to MaintenanceAction
				// mode 7.
				deleteAppData.clickAction = RunnableWrapper(MaintenanceAction(activity, 7))

				(state.element as LinearLayout).addView(deleteAppData)

			}
		}
	}

}
