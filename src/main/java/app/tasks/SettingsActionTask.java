/*
 * Runs one settings action on the main activity, chosen by the integer code given at construction.
 * Most codes change a setting through BrowserSettings, shared preferences or a marker file under
 * the backup directory, then refresh the views or restart the background task or the app. Case 12
 * posts its result back with runOnUiThread, and case 1 sleeps, so some codes run off the UI
 * thread. Any code above 28 asks the user to confirm a backup.
 */
package app.tasks;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import app.util.FileScanner;

import app.layout.Dimens;
import app.layout.PopupDialog;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Objects;

public final class SettingsActionTask implements Runnable {

	public final int action;

	public final MainActivity activity;

	public SettingsActionTask(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	public void run() {

		switch (action) {
			case 0:
				BrowserSettings.setAdBlockList2(true);
				BrowserSettings.startBackgroundTask(activity);
				return;
			case 1:
				if (!BrowserSettings.lowRamMode) {
					// Nested scrolling stays on unless a "nestscroll" marker file exists. In
					// low-RAM mode the root layout is pointed at the base layout instead.
					BrowserSettings.nestscroll = !new File(FileUtils.backupRootDir, "nestscroll").exists();
				}
				else activity.rootLayout = activity.baseLayout;
				// An interrupt during the 1.5 second pause is rethrown unchecked, because run()
				// cannot declare InterruptedException.
				try {Thread.sleep(1500);}catch(InterruptedException err){throw rethrow(err);}
				return;
			case 2:
				activity.clearCookiesAndCache(false);
				PopupDialog.showMessage(activity.getString(R.string.delete_cookies_cache_confirmation), activity.rootLayout);
				return;
			case 3:
				if (BrowserSettings.lowRamMode) return;
				// Flattens the tabs-session and new-tab buttons: no elevation, a transparent
				// ripple background, the icon typeface and the accent colour. Low-RAM mode skips
				// all of this.
				TextView button = (TextView)activity.navView.findViewById(R.id.TabsSession);
				Dimens.elevation.applyElevation(button, 0.0f);
				button.setBackgroundResource(R.drawable.pressed_effect_ripple_transparent);
				button.setTypeface(Dimens.iconTypeface);
				TextView newTabButton = (TextView)activity.navView.findViewById(R.id.NewTabButton);
				Dimens.elevation.applyElevation(newTabButton, 0.0f);
				newTabButton.setBackgroundResource(R.drawable.pressed_effect_ripple_transparent);
				newTabButton.setTypeface(Dimens.iconTypeface);
				activity.navView.setVisibility(View.VISIBLE);
				newTabButton.setTextColor(StatusBarTheme.getAccentColor());
				button.setTextColor(StatusBarTheme.getAccentColor());
				return;
			case 4:
				// Codes 4 and 5 do the same thing: they reapply the activity's column width to the
				// tabs grid.
				activity.tabsView.setColumnWidth(activity.columnWidth);
				return;
			case 5:
				activity.tabsView.setColumnWidth(activity.columnWidth);
				return;
			case 6:
				// Leaves night mode (theme index 1) before switching to theme mode 0. The layout
				// and the tabs adapter are then refreshed so the views pick up the new colours.
				if (StatusBarTheme.themeIndex==1) BrowserSettings.setNightMode(activity, false);
				BrowserSettings.setThemeMode(0);
				activity.updateLayout();
				activity.tabsView.adapter.notifyDataSetChanged();
				activity.tabsView.adapter.notifyDataSetInvalidated();
				activity.tabsView.requestLayout();
				return;
			case 7:
				if (StatusBarTheme.themeIndex==1) BrowserSettings.setNightMode(activity, false);
				BrowserSettings.setThemeMode(2);
				activity.updateLayout();
				activity.tabsView.adapter.notifyDataSetChanged();
				activity.tabsView.adapter.notifyDataSetInvalidated();
				activity.tabsView.requestLayout();
				return;
			case 8:
				// Turns night mode on instead of choosing a theme mode, then refreshes the same
				// views as the theme cases.
				BrowserSettings.setNightMode(activity, true);
				activity.updateLayout();
				activity.tabsView.adapter.notifyDataSetChanged();
				activity.tabsView.adapter.notifyDataSetInvalidated();
				activity.tabsView.requestLayout();
				return;
			case 9:
				if (StatusBarTheme.themeIndex==1) BrowserSettings.setNightMode(activity, false);
				BrowserSettings.setThemeMode(3);
				activity.updateLayout();
				activity.tabsView.adapter.notifyDataSetChanged();
				activity.tabsView.adapter.notifyDataSetInvalidated();
				activity.tabsView.requestLayout();
				return;
			case 10:
				activity.showTab(null);
				activity.currentTab=null;
				return;
			case 11:
				String title = activity.getString(R.string.title);
				activity.showPrompt(title, "New folder", new ValueCallbackAction(0, activity));
				return;
			case 12:
				File bookmarks = FileUtils.iconsDir;
				// Scans the icons directory for files. The adapter update is posted to the UI
				// thread because this case runs on the calling thread.
				ArrayList<File> list = FileScanner.listFiles(bookmarks);
				activity.runOnUiThread(new AdapterUpdateTask(activity, list, 0));
				return;
			case 13:
				activity.reloadSettings();
				return;
			case 14:
				DownloadDirs.clearAll();
				activity.refreshHistory();
				PopupDialog.showMessage(activity.getString(R.string.history_data_cleared), activity.rootLayout);
				return;
			case 15:
				File userAgentFile = new File(FileUtils.backupRootDir, "CUAfs");
				String current = "";
				// Prefills the prompt with the saved custom user agent, or with an empty string if
				// none is stored.
				if (userAgentFile.exists()) current = FileUtils.readFile(userAgentFile);
				activity.showPrompt("User Agent", current, new CustomSettingCallback(1));
				return;
			case 16:
				// Runtime permissions exist only from API 23. Below that, storage access is
				// granted at install, so nothing is requested.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
				if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					String[] permissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		      		activity.requestPermissions(permissions, 1);
				}
				return;

			case 17:
				String current2 = "";
				File file = new File(FileUtils.backupRootDir, "SearchEngine_Prefs");
				if (file.exists()) {
					String data = FileUtils.readFile(file);
					int startIndex = data.indexOf("=");
					current2 = data.substring(startIndex + 1);
				}
				if (!current2.startsWith("http")) current2 = "https://" + current2;
				activity.showPrompt("Prefix", current2, new CustomSettingCallback(0));
				return;

			case 18:
				BrowserTab browserTab = activity.currentTab;
				if (browserTab!=null) {
					// The current tab is themed first, and the loop below skips it. Exceptions
					// from applyTheme are swallowed so that one failing tab does not stop the
					// rest.
					browserTab.themeIndex = StatusBarTheme.themeIndex;
      				try{browserTab.applyTheme();}catch(Exception err){}
				}
				if (BrowserTab.openTabs==null) return;
				for (BrowserTab tab : BrowserTab.openTabs) {
					if (Objects.equals(tab, activity.currentTab)) continue;
					tab.themeIndex = StatusBarTheme.themeIndex;
					try {
						tab.applyTheme();
					} catch (Exception err) {}
				}
				return;

			case 19:
				activity.setSwipeEnabled(false);
      			return;

      		case 20:
				activity.setSwipeEnabled(true);
      			return;

      		case 21:
				BrowserSettings.setNestedScrolling(activity, true);
				return;
			case 22:
				BrowserSettings.setNestedScrolling(activity, false);
				return;

			case 23:
				// commit() writes the flag synchronously, so it is stored before the app restarts.
				// Codes 23 to 26 set UI2 or UI1 to true or false in the same way.
				SharedPreferences.Editor editor2 = activity.getSharedPreferences("UserInfo", 0).edit();
				editor2.putBoolean("UI2", true);
				editor2.commit();
				BrowserSettings.restartApp(activity, BrowserSettings.offlineReady);
				return;
			case 24:
				editor2 = activity.getSharedPreferences("UserInfo", 0).edit();
				editor2.putBoolean("UI2", false);
				editor2.commit();
				BrowserSettings.restartApp(activity, BrowserSettings.offlineReady);
				return;

			case 25:
				editor2 = activity.getSharedPreferences("UserInfo", 0).edit();
				editor2.putBoolean("UI1", true);
				editor2.commit();
				BrowserSettings.restartApp(activity, BrowserSettings.offlineReady);
				return;
			case 26:
				editor2 = activity.getSharedPreferences("UserInfo", 0).edit();
				editor2.putBoolean("UI1", false);
				editor2.commit();
				BrowserSettings.restartApp(activity, BrowserSettings.offlineReady);
				return;

			case 27:
				File autoreloadFile = new File(FileUtils.backupRootDir, ".artfcs");
				// The ".artfcs" marker file switches auto-reload on while it exists; code 28
				// deletes it. Both codes restart the background task so the change takes effect.
				if (!autoreloadFile.exists()) {
					try{autoreloadFile.createNewFile();}catch(Exception err){}
				}
				BrowserSettings.startBackgroundTask(activity);
				return;
			case 28:
				autoreloadFile = new File(FileUtils.backupRootDir, ".artfcs");
				if (autoreloadFile.exists()) autoreloadFile.delete();
				BrowserSettings.startBackgroundTask(activity);
				return;

			default:
				String message = activity.getString(R.string.backup_data);
				MaintenanceAction action = new MaintenanceAction(activity, 11);
				PopupDialog.showConfirm(message, action, activity.rootLayout);

		}

	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast to the type variable T is erased, so the checked exception leaves unwrapped.
		// The RuntimeException return type lets callers write "throw rethrow(err)" so the compiler
		// sees the path end.
		throw (T) thrown;
	}

}
