/*
 * Robolectric tests drive MainActivity through its settings side panel, data panel, exit dialog,
 * reading toolbar and first-run dialog, checking both the live effect and the marker files kept
 * under FileUtils.backupRootDir. Most tests then call restart(), which clears the static settings
 * and starts a new activity in the same process, so a value that returns there was read back from
 * its file. Views are found by walking the hierarchy and matching titles. idle() and waitFor() run
 * the main looper, and waitFor() also sleeps so the app's worker threads can finish. exits() traps
 * System.exit, so a self-restart shows up as a SecurityException instead of ending the JVM.
 */
package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.SeekBar;
import android.widget.TextView;

import app.layout.CloseClickListener;
import app.layout.ComboBox;
import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.SettingsRow;
import app.tasks.FileUtils;
import app.tasks.FindBarCleanupTask;
import app.tasks.StatusBarTheme;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTextToSpeech;

/** The settings panel, the data panel, backup and restore, exit, the reading toolbar, first run. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	/**
	 * Set by start(); each restart() replaces it, and the helpers always read the current one.
	 */
	private MainActivity activity;

	/**
	 * JUnit runs this after every test, failed ones included.
	 */
	@After
	public void pauseResumed() {
		ResumedActivities.pause();
	}

	@Before
	public void reset() {
		// restart() calls only resetStatics(), so the four fields set below are reset before each
		// test but not between restarts inside one test.
		resetStatics();
		StatusBarTheme.themeIndex = 0;
		StatusBarTheme.accentIndex = 0;
		BrowserSettings.homePage = BrowserSettings.defaultHomePage;
		// A fixed search prefix, so the custom-prefix check (an empty value keeps the previous
		// one) has a known starting value.
		BrowserSettings.SearchEngine.url = "https://yandex.com/search/touch/?text=";
	}

	/** What a new process starts with: the fields the start-up reads back from the files. */
	private static void resetStatics() {
		BrowserSettings.javaScriptEnabled = true;
		BrowserSettings.blockImages = false;
		BrowserSettings.autoplayDisabled = false;
		BrowserSettings.desktopUserAgent = false;
		BrowserSettings.popupBlocked = false;
		BrowserSettings.nestscroll = true;
		BrowserSettings.lowRamMode = false;
		BrowserSettings.antisocialEnabled = false;
		BrowserSettings.adBlockList1Enabled = true;
		BrowserSettings.adBlockList2Enabled = true;
		BrowserSettings.zoomLevel = 100;
		BrowserSettings.themeMode = -1;
		BrowserSettings.offlineReady = false;
		BrowserSettings.toolbarMode = 1;
		BrowserSettings.swipeMode = 0;
		BrowserSettings.swipeRightMode = 0;
		BrowserSettings.adbrPrhlMode = 0;
		BrowserSettings.UserAgent.userAgent = "";
		// start() waits for viewport to become non-null, so clearing it here makes that wait mean
		// the new activity has loaded its scripts.
		JsScripts.JsScriptsHolder.zoomLevel = null;
		JsScripts.JsScriptsHolder.readingMode = null;
		JsScripts.JsScriptsHolder.forceZoom = null;
		JsScripts.JsScriptsHolder.nightMode = null;
		JsScripts.JsScriptsHolder.bypassAmp = null;
		JsScripts.JsScriptsHolder.viewport = null;
		JsScripts.State.currentSession = null;
		// textZoomAndThemeApplyToTheTabsAndAreKept waits for the zoom script to reappear here
		// after a restart, which only proves something if the set starts empty.
		BrowserTab.activeScripts.clear();
		BrowserTab.openTabs = new ArrayList<>();
		BrowserTab.speech = null;
		Dimens.pendingActions.clear();
		// CookieManager is process-wide and block_cookies turns acceptance off, so it is switched
		// back on for the next start.
		CookieManager.getInstance().setAcceptCookie(true);
	}

	@Test
	public void settingsPanelTogglesAreKeptAndSurviveARestart() throws Exception {
		shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
		start();
		openSettings();
		// indexOfChild is -1 when the panel is not attached, which is what the check after Back
		// expects.
		assertTrue(activity.mainLayout.indexOfChild(activity.sidePanel) >= 0);
		// title → marker (in files/, or in its parent with "../"); the marker means "on" unless "!".
		String[][] toggles = {
			{"javascript", "!JAVASCRIPT_Prefs"}, {"prevent_images", "blockimages"}, {"playback_autoplay", "disautoplay"},
			{"desktop_site", "UserAgent_Prefs"}, {"block_popups", "pop"}, {"nested_scroll", "!nestscroll"},
			{"swipe_gestures", "!noswipe"}, {"full_page_screenshot", "../wvWholeDraw"}, {"Open_with_Apps", ".olwa"},
			{"not_secure", "../sslUnsecure"}, {"read_mode", "readingmoder"}, {"force_zoom", "forcezoom"},
			{"bypass_amp", "bypassAmp"}, {"adblock", "!ADBL1"}, {"adblock_strict", "!ADBL2"},
			{"keep_history", "!.disablehistory"}, {"block_cookies", "blckcookies"}, {"floating_tabs", "../popout"},
			{"location", "!allow_location_dialog"}, {"ask_popups", "stpx"}, {"show_tabs", "!tabsv"},
			{"full_screen", "fscr"}, {"antisocial", ".antisocial"}};
		// Records each switch's starting state, so the pass after the restart can expect the
		// inverse and then flip each one back.
		boolean[] before = new boolean[toggles.length];
		for (int i = 0; i < toggles.length; i++) {
			SettingsRow row = toggle(toggles[i][0]);
			before[i] = row.getCheck();
			// Example: "!JAVASCRIPT_Prefs" with JavaScript on gives on=false, and the file is
			// absent, so stored() returns false==false, that is true, matching the checked switch.
			assertEquals(toggles[i][0], before[i], stored(toggles[i][1]));
			row.performClick();
			// The click's file write or side effect may be posted, so the looper runs before the
			// state is read.
			idle();
			assertEquals(toggles[i][0], !before[i], row.getCheck());
			assertEquals(toggles[i][0], !before[i], stored(toggles[i][1]));
		}
		// Every toggle has now been flipped once; these few spot-check effects on the tab, the
		// cookie manager and the window.
		assertFalse(BrowserSettings.javaScriptEnabled);
		assertFalse(activity.currentTab.webView.getSettings().getJavaScriptEnabled());
		assertTrue(activity.currentTab.webView.getSettings().getUserAgentString().contains("Windows NT"));
		assertFalse(CookieManager.getInstance().acceptCookie());
		assertTrue(fullScreen());
		// Back closes the panel.
		activity.onBackPressed();
		idle();
		assertEquals(-1, activity.mainLayout.indexOfChild(activity.sidePanel));

		// The statics are now back at their defaults, so these checks pass only if start-up read
		// the markers back.
		restart();
		assertFalse(BrowserSettings.javaScriptEnabled);
		assertTrue(BrowserSettings.popupBlocked);
		// Full screen and cookie blocking may be applied after start() returns, so this polls.
		assertTrue(waitFor(() -> fullScreen() && !CookieManager.getInstance().acceptCookie()));
		openSettings();
		// After the restart, each switch must show the flipped state; clicking it again must
		// restore the original marker.
		for (int i = 0; i < toggles.length; i++) {
			SettingsRow row = toggle(toggles[i][0]);
			assertEquals(toggles[i][0], !before[i], row.getCheck());
			row.performClick();
			idle();
			assertEquals(toggles[i][0], before[i], stored(toggles[i][1]));
		}
		assertTrue(CookieManager.getInstance().acceptCookie());
		assertFalse(fullScreen());
	}

	/** Opened from the tab pane, the panel lies above it: a real tap through the window reaches a switch. */
	@Test
	public void settingsPanelOverTheTabPaneTakesARealTap() throws Exception {
		start();
		// The tab pane is opened first, so the settings panel is laid over it.
		activity.currentTab.toolbarView.tabsButton.performClick();
		openSettings();
		SettingsRow row = toggle("read_mode");
		boolean before = row.getCheck();
		WindowTouch.tap(activity, row.checkSwitch);
		assertEquals(!before, row.getCheck());
		// A data button's confirm dialog, in the pane, shows over the panel.
		File page = new File(FileUtils.downloadsDir, "example.org/1/index.mht");
		page.getParentFile().mkdirs();
		FileUtils.writeFile(page, "x");
		SettingsRow delete = dataButton(R.string.delete_saved_pages);
		WindowTouch.tap(activity, delete);
		// The last match is taken: find() lists views depth-first in child order, so a dialog
		// appended after the others comes last.
		List<SettingsRow> confirm = rows(activity.rootLayout, activity.getString(R.string.confirm));
		WindowTouch.tap(activity, confirm.get(confirm.size() - 1));
		// The deletion has not finished when the tap returns, so this polls until the file is
		// gone.
		assertTrue(waitFor(() -> !page.exists()));
	}

	@Test
	public void lowRamInterfaceIsKeptAndRestartsTheApp() throws Exception {
		start();
		openSettings();
		SettingsRow row = toggle("low_ram_ui");
		// Off at first, since resetStatics() sets lowRamMode to false.
		assertFalse(row.getCheck());
		assertTrue(exits(row::performClick));
		// This setting is kept in SharedPreferences, not as a marker file.
		assertTrue(activity.getSharedPreferences("UserInfo", 0).getBoolean("UI1", false));
		// The app starts MainActivity again before it exits, which is how the restart reaches the
		// user.
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		restart();
		assertTrue(BrowserSettings.lowRamMode);
		openSettings();
		assertTrue(toggle("low_ram_ui").getCheck());
	}

	@Test
	public void privateModeRestartsIntoAndOutOfThePrivateSession() throws Exception {
		start();
		openSettings();
		assertTrue(exits(toggle("private_mode")::performClick));
		// Turning private mode on relaunches with the "private" extra; turning it off relaunches
		// without it.
		assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("private", false));
		restart();
		// In the private session the tab folders live under the cache dir; outside it they live
		// under files/.
		assertEquals(new File(activity.getCacheDir(), "files/RecentTabsOffline"), FileUtils.tempDir);
		openSettings();
		assertTrue(exits(toggle("private_mode")::performClick));
		assertFalse(shadowOf(activity).getNextStartedActivity().hasExtra("private"));
		restart();
		assertEquals(new File(activity.getFilesDir(), "RecentTabsOffline"), FileUtils.tempDir);
	}

	@Test
	public void textZoomAndThemeApplyToTheTabsAndAreKept() throws Exception {
		start();
		openSettings();
		// The first SeekBar in the panel is the text zoom.
		SeekBar bar = find(activity.sidePanel, SeekBar.class).get(0);
		// setProgress alone does not call onStopTrackingTouch, where the value is kept, so the
		// private listener field is read by reflection and the end of a drag is called by hand.
		SeekBar.OnSeekBarChangeListener listener = (SeekBar.OnSeekBarChangeListener) field(SeekBar.class, bar, "mOnSeekBarChangeListener");
		bar.setProgress(150);
		listener.onStopTrackingTouch(bar);
		idle();
		assertEquals("150", FileUtils.readFile(file("zoomLevel")));
		// 150 becomes the scale 1.5 in the injected script.
		assertTrue(shadowOf(activity.currentTab.webView).getLastEvaluatedJavascript().contains("1.5 * 100"));
		// 95 to 105 snap to 100: the file goes and the pages get the 1.0 script.
		bar.setProgress(103);
		listener.onStopTrackingTouch(bar);
		idle();
		assertEquals(100, BrowserSettings.zoomLevel);
		assertFalse(file("zoomLevel").exists());
		assertTrue(shadowOf(activity.currentTab.webView).getLastEvaluatedJavascript().contains("1.0 * 100"));
		// Set back to 150 so the restart has a kept zoom to restore.
		bar.setProgress(150);
		listener.onStopTrackingTouch(bar);

		// The first ComboBox is the theme picker.
		pick(find(activity.sidePanel, ComboBox.class).get(0), "Dark");
		assertEquals("2", FileUtils.readFile(file("Theme_Prefs")));
		assertEquals(2, StatusBarTheme.themeIndex);
		assertEquals(2, activity.currentTab.themeIndex);
		restart();
		assertEquals(150, BrowserSettings.zoomLevel);
		// The new tab may rejoin openTabs after the restored zoom ran there: its page's progress runs it too.
		assertTrue(waitFor(() -> BrowserTab.activeScripts.contains(JsScripts.JsScriptsHolder.zoomLevel)));
		// Reporting 100% progress stands for the page finishing, which runs the active scripts on
		// it.
		shadowOf(activity.currentTab.webView).getWebChromeClient().onProgressChanged(activity.currentTab.webView, 100);
		assertTrue(waitFor(() -> shadowOf(activity.currentTab.webView).getLastEvaluatedJavascript() != null
				&& shadowOf(activity.currentTab.webView).getLastEvaluatedJavascript().contains("1.5 * 100")));
		assertEquals(2, activity.currentTab.themeIndex);
		openSettings();
		ComboBox theme = find(activity.sidePanel, ComboBox.class).get(0);
		assertEquals("Dark", theme.defaultLabel.getText().toString());
		// The codes shown by the asserts: Light is 0 (no file), Night Mode 1 (a nightmode file),
		// Dark 2, Automatic 3; the tab's themeIndex follows.
		pick(theme, "Night Mode");
		assertTrue(file("nightmode").exists());
		assertEquals(1, activity.currentTab.themeIndex);
		pick(theme, "Automatic");
		assertEquals("3", FileUtils.readFile(file("Theme_Prefs")));
		assertFalse(file("nightmode").exists());
		pick(theme, "Light");
		assertFalse(file("Theme_Prefs").exists());
		assertEquals(0, activity.currentTab.themeIndex);
	}

	@Test
	public void themePickerRecoloursTheSystemBars() throws Exception {
		start();
		openSettings();
		ComboBox theme = find(activity.sidePanel, ComboBox.class).get(0);
		View decor = activity.getWindow().getDecorView();
		pick(theme, "Dark");
		// Dark paints the status bar black and clears the light-status flag, so the icons are
		// drawn light.
		assertEquals(android.graphics.Color.BLACK, activity.getWindow().getStatusBarColor());
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		pick(theme, "Light");
		assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
	}

	@Test
	public void comboBoxCloseControlClosesItsList() throws Exception {
		start();
		openSettings();
		ComboBox theme = find(activity.sidePanel, ComboBox.class).get(0);
		// Counted before the click so popups already in the overlay do not affect the result.
		int popups = find(activity.overlayLayout, PopupDialog.class).size();
		theme.performClick();
		idle();
		assertEquals(popups + 1, find(activity.overlayLayout, PopupDialog.class).size());
		// The close listener is built for the box and called directly; it must remove the list the
		// click opened.
		new CloseClickListener(theme).onClick(theme);
		idle();
		assertEquals(popups, find(activity.overlayLayout, PopupDialog.class).size());
	}

	@Test
	public void homePageAndDownloadFolderAreSetKeptAndUsed() throws Exception {
		start();
		openSettings();
		CustomHomeView home = field("home_page");
		home.setValue("example.org");
		row(activity.sidePanel, activity.getString(R.string.save)).performClick();
		// Saving with the custom-home switch still off keeps the text as typed.
		assertEquals("example.org", BrowserSettings.homePage);
		// The custom home switch keeps the page as a full URL.
		toggle("custom_home").performClick();
		row(activity.sidePanel, activity.getString(R.string.save)).performClick();
		assertEquals("https://example.org", FileUtils.readFile(activity.getCustomHomeFile()));

		// Switching the custom folder on opens a storage chooser over the root layout.
		toggle("custom_download_folder").performClick();
		idle();
		View storage = text(activity.rootLayout, "Storage 1");
		((View) storage.getParent().getParent()).performClick();
		File volume = activity.getExternalFilesDirs(null)[0];
		assertEquals(volume.getPath(), field("download_folder").getValue());
		row(activity.sidePanel, activity.getString(R.string.save)).performClick();
		// The download directory becomes an "Orion" folder on the chosen volume.
		assertEquals(new File(volume, "Orion"), activity.getDownloadDir());

		restart();
		// After a restart the home page comes from the custom home file, hence the full URL.
		assertEquals("https://example.org", BrowserSettings.homePage);
		activity.currentTab.goHome();
		assertEquals("https://example.org", shadowOf(activity.currentTab.webView).getLastLoadedUrl());
		assertEquals(new File(volume, "Orion"), activity.getDownloadDir());
		// An empty home page falls back to the default; switching the custom home off drops the file.
		openSettings();
		field("home_page").setValue("");
		row(activity.sidePanel, activity.getString(R.string.save)).performClick();
		assertEquals(BrowserSettings.defaultHomePage, BrowserSettings.homePage);
		toggle("custom_home").performClick();
		assertFalse(activity.getCustomHomeFile().exists());
	}

	@Test
	public void searchEngineAndUserAgentAreSetKeptAndUsed() throws Exception {
		start();
		openSettings();
		// Index 2 is the search engine picker and index 3 the user agent picker.
		List<ComboBox> boxes = find(activity.sidePanel, ComboBox.class);
		pick(boxes.get(2), "Google");
		activity.currentTab.navigate("red cats");
		// The query is appended to the engine's prefix with the space encoded as "+".
		assertEquals("https://www.google.com/search?q=red+cats", shadowOf(activity.currentTab.webView).getLastLoadedUrl());
		// Custom prefix: an empty value changes nothing, a value is the new prefix.
		pick(boxes.get(2), "Custom");
		prompt("Prefix", "");
		assertEquals("https://www.google.com/search?q=", BrowserSettings.SearchEngine.url);
		pick(boxes.get(2), "Custom");
		prompt("Prefix", "https://search.example/?q=");
		// A custom engine is stored as "Custom=" followed by the prefix.
		assertEquals("Custom=https://search.example/?q=", FileUtils.readFile(file("SearchEngine_Prefs")));

		pick(boxes.get(3), "Custom");
		prompt("User Agent", "TestAgent/1.0");
		// The custom agent is applied to the open tab at once and kept in the CUAfs file.
		assertEquals("TestAgent/1.0", activity.currentTab.webView.getSettings().getUserAgentString());
		assertEquals("TestAgent/1.0", FileUtils.readFile(file("CUAfs")));

		restart();
		assertEquals("https://search.example/?q=", BrowserSettings.SearchEngine.url);
		assertEquals("TestAgent/1.0", BrowserSettings.UserAgent.userAgent);
		activity.currentTab.navigate("dogs");
		assertEquals("https://search.example/?q=dogs", shadowOf(activity.currentTab.webView).getLastLoadedUrl());
		openSettings();
		assertEquals("Custom", find(activity.sidePanel, ComboBox.class).get(3).defaultLabel.getText().toString());
	}

	@Test
	public void toolbarPickerMovesTheBarNowAndAfterARestart() throws Exception {
		start();
		openSettings();
		BrowserTab tab = activity.currentTab;
		// The default toolbarMode of 1 puts the collapsing bar in alternateAppBar, the bottom
		// position.
		assertSame(tab.alternateAppBar, tab.collapsingBar.getParent());
		pick(find(activity.sidePanel, ComboBox.class).get(4), "Top");
		assertSame(tab.appBar, tab.collapsingBar.getParent());
		restart();
		assertSame(activity.currentTab.appBar, activity.currentTab.collapsingBar.getParent());
		openSettings();
		ComboBox box = find(activity.sidePanel, ComboBox.class).get(4);
		assertEquals("Top", box.defaultLabel.getText().toString());
		pick(box, "Bottom");
		assertSame(activity.currentTab.alternateAppBar, activity.currentTab.collapsingBar.getParent());
		// Bottom is the default, so choosing it removes the marker file instead of writing one.
		assertFalse(file("TOOLBAR_Prefsx").exists());
	}

	@Test
	public void addressBarGesturesArePickedKeptAndRunTheirActions() throws Exception {
		start();
		openSettings();
		// From what the gestures do below: index 5 is the left swipe, 6 the right swipe, 7 the
		// long press.
		List<ComboBox> boxes = find(activity.sidePanel, ComboBox.class);
		pick(boxes.get(5), "New tab");
		pick(boxes.get(6), "None");
		pick(boxes.get(7), "Copy URL");
		restart();
		openSettings();
		boxes = find(activity.sidePanel, ComboBox.class);
		assertEquals("None", boxes.get(6).defaultLabel.getText().toString());
		BrowserTab tab = activity.currentTab;
		// A real long press, consumed: its release opens no field.
		longPress(tab.toolbarView);
		// urlInput has no parent, so the release after the consumed long press did not open the
		// edit field.
		assertNull(tab.toolbarView.urlInput.getParent());
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(tab.webView.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
		// Right does nothing (back would leave the tab for the strip), left opens the home page in a new tab.
		swipe(tab.toolbarView, 300);
		assertSame(tab, activity.currentTab);
		swipe(tab.toolbarView, -300);
		assertTrue(activity.currentTab != tab);
		assertEquals(BrowserSettings.homePage, shadowOf(activity.currentTab.webView).getLastLoadedUrl());

		pick(boxes.get(6), "Tab list");
		pick(boxes.get(7), "Find in page");
		swipe(activity.currentTab.toolbarView, 300);
		// Right swipe set to "Tab list" opens the tabs panel.
		assertNotNull(activity.tabsPanel);
		activity.currentTab.toolbarView.urlDisplay.performLongClick();
		// Find in page queues a FindBarCleanupTask as the newest entry in Dimens.pendingActions.
		assertTrue(Dimens.pendingActions.get(Dimens.pendingActions.size() - 1) instanceof FindBarCleanupTask);
		// Close tab detaches the host text: no context menu is asked of it.
		pick(boxes.get(7), "Close tab");
		BrowserTab shown = activity.currentTab;
		longPress(shown.toolbarView);
		assertTrue(shown.closed);
	}

	@Test
	public void backupAndRestoreReplaceTheDataThenRestart() throws Exception {
		start();
		// A marker is written so the backup holds it; it is deleted before the restore to show the
		// restore brings it back.
		FileUtils.writeFile(file("blockimages"), "1");
		openSettings();
		dataButton(R.string.backup).performClick();
		confirm();
		File backup = new File(activity.backupDirectory(), "OrionsBackup.fluxo");
		assertTrue(waitFor(() -> text(activity.rootLayout, activity.getString(R.string.backup_complete)) != null));
		assertTrue(backup.length() > 0);

		file("blockimages").delete();
		dataButton(R.string.restore_backup).performClick();
		// Restore first asks for the backup file with an ACTION_GET_CONTENT chooser.
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		assertTrue(exits(() -> {
			// The chooser's result is faked with a file URI for the backup just written.
			shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(backup)));
			// Runs until the restart exits.
			waitFor(() -> false);
		}));
		// The marker is back and the app relaunched itself.
		assertTrue(file("blockimages").exists());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void backupWithAFileItCannotReadReportsAnError() throws Exception {
		start();
		// A symbolic link to a file that does not exist, so reading it during the backup fails.
		Files.createSymbolicLink(file("unreadable").toPath(), file("gone").toPath());
		openSettings();
		dataButton(R.string.backup).performClick();
		confirm();
		assertTrue(waitFor(() -> text(activity.rootLayout, activity.getString(R.string.backup_error)) != null));
	}

	@Test
	@Config(shadows = NoProviderGeolocation.class)
	public void dataPanelDeletesEachKindOfData() throws Exception {
		start();
		// The bookmarks folder is created after start-up, so this polls.
		assertTrue(waitFor(() -> FileUtils.bookmarksDir.exists()));
		File page = new File(FileUtils.downloadsDir, "example.org/1/index.mht");
		page.getParentFile().mkdirs();
		FileUtils.writeFile(page, "x");
		FileUtils.writeFile(FileUtils.getRecentSearchFile(), "cats");
		// A history entry in the file format the app writes: title, URL, a count line, then a
		// blank line.
		FileUtils.writeFile(new File(FileUtils.bookmarksDir, "day"), "title\nhttps://example.org\n1\n\n");
		FileUtils.writeFile(new File(FileUtils.imageCacheDir, "example.org"), "icon");
		CookieManager.getInstance().setCookie("https://example.org", "k=v");
		File speedDial = new File(activity.getFilesDir(), "speeddial 1.2");
		// The speed dial file is created at start-up.
		assertTrue(speedDial.exists());
		openSettings();

		dataButton(R.string.delete_saved_pages).performClick();
		confirm();
		assertTrue(waitFor(() -> !page.exists()));
		dataButton(R.string.delete_cache).performClick();
		// Cache, history and icon deletion ask for no confirmation and finish before the click
		// returns, so they are checked at once.
		assertFalse(FileUtils.getRecentSearchFile().exists());
		dataButton(R.string.clear_history).performClick();
		assertEquals(0, FileUtils.bookmarksDir.listFiles().length);
		dataButton(R.string.clear_icons).performClick();
		assertEquals(0, FileUtils.imageCacheDir.listFiles().length);
		dataButton(R.string.delete_cookies_cache).performClick();
		// Cookie deletion does ask for confirmation.
		confirm();
		assertNull(CookieManager.getInstance().getCookie("https://example.org"));
		dataButton(R.string.refresh_speed_dial).performClick();
		assertFalse(speedDial.exists());
		dataButton(R.string.permission_policy).performClick();
		idle();
		// Continue on the policy dialog leads to the consent text.
		row(activity.overlayLayout, activity.getString(R.string.continue_only)).performClick();
		idle();
		assertNotNull(text(activity.overlayLayout, activity.getString(R.string.permission_policy_consent_1)));

		FileUtils.writeFile(file("blockimages"), "1");
		dataButton(R.string.delete_all_app_data).performClick();
		confirm();
		// Deleting all app data removes the settings markers too.
		assertTrue(waitFor(() -> !file("blockimages").exists()));
	}

	@Test
	public void deleteAllDataClosesTheTabsOnlyWhenConfirmed() throws Exception {
		start();
		BrowserTab tab = activity.currentTab;
		openSettings();
		dataButton(R.string.delete_all_app_data).performClick();
		idle();
		List<SettingsRow> cancel = rows(activity.rootLayout, activity.getString(R.string.cancel));
		// The newest dialog's Cancel is the last match.
		cancel.get(cancel.size() - 1).performClick();
		// With the dialog cancelled, the tab must stay open for all 100 rounds, at least five
		// seconds of sleep.
		assertFalse(waitFor(() -> tab.closed));
		dataButton(R.string.delete_all_app_data).performClick();
		confirm();
		assertTrue(waitFor(() -> tab.closed));
	}

	@Test
	public void exitClearsTheDataOnlyWhenAsked() throws Exception {
		start();
		File history = new File(FileUtils.bookmarksDir, "day");
		FileUtils.writeFile(history, "title\nhttps://example.org\n1\n\n");
		// The start-up restore may drop the first tab's folder while its page loads; the finished page writes it again.
		BrowserTab tab = activity.currentTab;
		shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 100);
		assertTrue(waitFor(() -> new File(FileUtils.tempDir, tab.tabFolder + "/URL").exists()));
		assertTrue(FileUtils.tempDir.listFiles().length > 0);
		// The exit control opens a dialog with a clear-data switch and an exit row.
		View exit = activity.findViewById(R.id.CONTROL_EXIT);
		exit.performClick();
		idle();
		SettingsRow clear = row(activity.rootLayout, activity.getString(R.string.clear_data_exit));
		assertFalse(clear.getCheck());
		// Exiting with the switch off must keep both the history and the tab folders.
		assertTrue(exits(() -> row(activity.rootLayout, "exit").performClick()));
		assertTrue(history.exists());
		assertTrue(FileUtils.tempDir.listFiles().length > 0);

		exit.performClick();
		idle();
		// The second dialog is the last match; clicking its row turns the clear-data switch on.
		List<SettingsRow> rows = rows(activity.rootLayout, activity.getString(R.string.clear_data_exit));
		rows.get(rows.size() - 1).performClick();
		List<SettingsRow> exits = rows(activity.rootLayout, "exit");
		assertTrue(exits(() -> exits.get(exits.size() - 1).performClick()));
		// With clearing on, exit removes the history and empties tempDir.
		assertFalse(history.exists());
		assertEquals(0, FileUtils.tempDir.listFiles().length);
	}

	@Test
	public void readingToolbarResizesSavesReadsAloudReloadsAndCloses() throws Exception {
		start();
		openSettings();
		toggle("read_mode").performClick();
		BrowserTab tab = activity.currentTab;
		// The action button is refreshed so it takes up the reader role that read_mode turned on.
		tab.toolbarView.updateActionButton();
		tab.toolbarView.actionButton.performClick();
		String reader = shadowOf(tab.webView).getLastEvaluatedJavascript();
		assertTrue(reader.contains("function IOPVxVReader()"));
		// The latest callback is answered twice: first with "null", then with a language tag,
		// after which the toolbar shows the size label.
		shadowOf(tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		shadowOf(tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"en_US\"");
		TextView size = text(tab.toolbarView, "16px");
		assertNotNull(size);

		// The glyph rows are found by their character. This one raises the size from 16px to 17px,
		// stores "2" in the size file and sets the font size on the page.
		glyph(tab, 58830).performClick();
		assertEquals("17px", size.getText().toString());
		assertEquals("2", FileUtils.readFile(file(".readmode_psize")));
		assertTrue(shadowOf(tab.webView).getLastEvaluatedJavascript().contains("fontSize='17px'"));
		// Two clicks of this glyph lower the size one step each: 17px, 16px, 15px.
		glyph(tab, 58831).performClick();
		glyph(tab, 58831).performClick();
		assertEquals("15px", size.getText().toString());

		glyph(tab, 57704).performClick();
		// The page is saved into the downloads folder named for the page's host.
		assertEquals(1, new File(FileUtils.downloadsDir, "yandex.com").listFiles().length);

		glyph(tab, 58128).performClick();
		assertEquals("IOPVxVReader();", shadowOf(tab.webView).getLastEvaluatedJavascript());
		// The newline in the returned text is replaced by five spaces before speaking, as the
		// assertion that follows shows.
		shadowOf(tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Title\\nSome text to read\"");
		assertNotNull(BrowserTab.speech);
		ShadowTextToSpeech tts = shadowOf(BrowserTab.speech);
		// Speech starts only once the engine reports a successful init.
		tts.getOnInitListener().onInit(android.speech.tts.TextToSpeech.SUCCESS);
		assertEquals("Title     Some text to read", tts.getLastSpokenText());

		// Close drops the toolbar; reload also stops the speech and reloads the page.
		glyph(tab, 58835).performClick();
		assertNull(text(tab.toolbarView, "15px"));
		// The reader is reopened so the other glyph has a toolbar to act on.
		tab.toolbarView.actionButton.performClick();
		shadowOf(tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("null");
		shadowOf(tab.webView).getLastEvaluatedJavascriptCallback().onReceiveValue("\"en\"");
		int reloads = shadowOf(tab.webView).getReloadInvocations();
		glyph(tab, 57676).performClick();
		assertNull(BrowserTab.speech);
		assertTrue(tts.isShutdown());
		assertNull(text(tab.toolbarView, "15px"));
		// Exactly one reload per click.
		assertEquals(reloads + 1, shadowOf(tab.webView).getReloadInvocations());
	}

	@Test
	public void nightModeByScriptRunsTheNightScriptsInTheTabs() throws Exception {
		start();
		// Where the WebView has no native dark mode, setNightMode keeps the scripts in the nightMode
		// slot and *NightModeRunnable run them (SDK 35 has it natively, so the runnables are run here).
		JsScripts.JsScriptsHolder.nightMode = new JsScripts(activity);
		JsScripts.State.currentSession = JsScripts.JsScriptsHolder.nightMode;
		// Applying runs query.js on the current tab and sets its themeIndex to 1.
		new ApplyNightModeRunnable().run();
		assertEquals(FileUtils.readAsset(activity, "features/x.nightmode/query.js"), shadowOf(activity.currentTab.webView).getLastEvaluatedJavascript());
		assertEquals(1, activity.currentTab.themeIndex);
		BrowserTab tab = activity.newTab();
		// A tab opened while night mode is active gets it too, since the script stays in
		// activeScripts.
		assertEquals(1, tab.themeIndex);
		assertTrue(BrowserTab.activeScripts.contains(JsScripts.JsScriptsHolder.nightMode));
		new RemoveNightModeRunnable().run();
		// Removing runs unquery.js on the newest tab and clears the slot.
		assertEquals(FileUtils.readAsset(activity, "features/x.nightmode/unquery.js"), shadowOf(tab.webView).getLastEvaluatedJavascript());
		assertNull(JsScripts.JsScriptsHolder.nightMode);
	}

	@Test
	public void firstRunAsksForStorageOnce() throws Exception {
		// No exemption marker is written, so the first-run dialog appears.
		start(true);
		String consent = activity.getString(R.string.permission_policy_consent_1);
		assertTrue(waitFor(() -> text(activity.overlayLayout, consent) != null));
		row(activity.overlayLayout, activity.getString(R.string.confirm)).performClick();
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		// The storage request uses request code 1.
		assertEquals(1, request.requestCode);
		assertTrue(java.util.Arrays.asList(request.requestedPermissions).contains(android.Manifest.permission.WRITE_EXTERNAL_STORAGE));
		// restart() writes no marker either, so only what the confirmation kept can keep the
		// dialog away.
		restart();
		// Runs the full 100 rounds so a late dialog would have time to appear before the check.
		waitFor(() -> false);
		assertNull(text(activity.overlayLayout, consent));
	}

	/* === Helpers === */

	private void start() throws InterruptedException {
		start(false);
	}

	/** Starts MainActivity; unless firstRun, as one that has shown its first-run dialog. */
	private void start(boolean firstRun) throws InterruptedException {
		if (!firstRun) {
			// The marker that exempts the app from its first-run dialog. It stays in filesDir, so
			// later calls to restart() also skip the dialog.
			FileUtils.writeFile(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "exempt_first_run_1"), "");
		}
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab, the viewport script and the settings button's listener arrive after setup();
		// the tests need all three.
		assertTrue(waitFor(() -> activity.currentTab != null && JsScripts.JsScriptsHolder.viewport != null
				&& activity.findViewById(R.id.CONTROL_SETTINGS).hasOnClickListeners()));
		// Ten idles run three seconds of looper time, draining delayed posts that start-up queued.
		for (int i = 0; i < 10; i++) {
			idle();
		}
	}

	/**
	 * Unlike reset(), this clears only the start-up statics, then starts a new activity in the
	 * same process.
	 */
	private void restart() throws InterruptedException {
		resetStatics();
		// A new start on the home page: the session's tab (TabsTest's job) has no page here.
		activity.sessionFile().delete();
		start(true);
	}

	private void openSettings() {
		activity.findViewById(R.id.CONTROL_SETTINGS).performClick();
		idle();
		assertNotNull(activity.sidePanel);
	}

	/**
	 * A leading "!" means the file stands for "off". Example: "UserAgent_Prefs" holding text that
	 * starts with "Mobile" counts as off, just like an absent file.
	 */
	private boolean stored(String marker) {
		boolean on = !marker.startsWith("!");
		File file = file(marker.replace("!", ""));
		return on == (file.exists() && !FileUtils.readFile(file).startsWith("Mobile"));
	}

	private boolean fullScreen() {
		return (activity.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	private File file(String name) {
		// Example: "../popout" resolves to popout in the parent of backupRootDir; "pop" resolves
		// to backupRootDir/pop.
		return name.startsWith("../") ? new File(FileUtils.backupRootDir.getParentFile(), name.substring(3)) : new File(FileUtils.backupRootDir, name);
	}

	private SettingsRow toggle(String name) {
		// The name is looked up as a string resource to get the row title the panel shows.
		String title = activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
		for (SettingsRow row : rows(activity.sidePanel, title)) {
			// The same title may match rows without a switch, so only the first one that has a
			// switch is returned.
			if (row.checkSwitch != null) {
				return row;
			}
		}
		throw new AssertionError("no toggle " + title);
	}

	private CustomHomeView field(String name) {
		String title = activity.getString(activity.getResources().getIdentifier(name, "string", activity.getPackageName()));
		for (CustomHomeView view : find(activity.sidePanel, CustomHomeView.class)) {
			if (view.nameView.getText().toString().equals(title)) {
				return view;
			}
		}
		throw new AssertionError("no field " + title);
	}

	private SettingsRow dataButton(int title) throws InterruptedException {
		String text = activity.getString(title);
		// Data rows may be added to the panel after it opens, so this polls before taking the
		// first match.
		assertTrue(waitFor(() -> !rows(activity.sidePanel, text).isEmpty()));
		return rows(activity.sidePanel, text).get(0);
	}

	/** Opens the combo box and picks the item. */
	private void pick(ComboBox box, String item) {
		box.performClick();
		idle();
		List<SettingsRow> rows = rows(activity.overlayLayout, item);
		// The item list is the newest popup in the overlay, so its row is the last match.
		rows.get(rows.size() - 1).performClick();
		idle();
	}

	/** Drags a finger dx px sideways over the address bar's host text. */
	private static void swipe(AddressBarView bar, float dx) {
		long t = SystemClock.uptimeMillis();
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		for (int i = 0; i < actions.length; i++) {
			// Three events 50 ms apart at x = 400, 400 + dx/2 and 400 + dx; for dx = 300 that is
			// 400, 550, 700.
			bar.urlDisplay.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, actions[i], 400 + dx * i / 2, 20, 0));
		}
		idle();
	}

	/** Holds a finger on the address bar's host text past the long-press time, then lifts it. */
	private static void longPress(AddressBarView bar) {
		long t = SystemClock.uptimeMillis();
		bar.urlDisplay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 20, 0));
		// One second of looper time between down and up passes the long-press timeout, so the long
		// press fires before the release.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		bar.urlDisplay.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 400, 20, 0));
		idle();
	}

	/** Types the value into the newest one-field prompt and saves it. */
	private void prompt(String title, String value) {
		List<CustomHomeView> fields = find(activity.overlayLayout, CustomHomeView.class);
		CustomHomeView field = fields.get(fields.size() - 1);
		assertEquals(title, field.nameView.getText().toString());
		field.setValue(value);
		View dialog = field;
		// Walks up to the enclosing PopupDialog so the Save clicked is that prompt's own and not
		// the panel's Save row.
		while (!(dialog instanceof app.layout.PopupDialog)) {
			dialog = (View) dialog.getParent();
		}
		row(dialog, activity.getString(R.string.save)).performClick();
		idle();
	}

	private void confirm() {
		idle();
		List<SettingsRow> rows = rows(activity.rootLayout, activity.getString(R.string.confirm));
		// The confirm dialog is the newest, so its row is the last match.
		rows.get(rows.size() - 1).performClick();
		idle();
	}

	private static SettingsRow glyph(BrowserTab tab, int glyph) {
		for (SettingsRow row : find(tab.toolbarView, SettingsRow.class)) {
			// The glyph is compared as a single char, which holds for code points below 65536 like
			// those used here.
			if (row.glyphView != null && row.glyphView.getText().toString().equals(String.valueOf((char) glyph))) {
				return row;
			}
		}
		throw new AssertionError("no glyph " + glyph);
	}

	private static SettingsRow row(View root, String title) {
		List<SettingsRow> rows = rows(root, title);
		assertFalse("no row " + title, rows.isEmpty());
		return rows.get(0);
	}

	private static List<SettingsRow> rows(View root, String title) {
		List<SettingsRow> rows = new ArrayList<>();
		for (SettingsRow row : find(root, SettingsRow.class)) {
			// Titles are trimmed and compared without case, so "exit" also matches "Exit".
			if (row.titleView != null && row.titleView.getText().toString().trim().equalsIgnoreCase(title)) {
				rows.add(row);
			}
		}
		return rows;
	}

	/**
	 * Exact text after trimming; returns the first match in depth-first order, or null.
	 */
	private static TextView text(View root, String text) {
		for (TextView view : find(root, TextView.class)) {
			if (view.getText().toString().trim().equals(text)) {
				return view;
			}
		}
		return null;
	}

	/**
	 * Depth-first, parent before children, with the root itself included when it has the type.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	private static Object field(Class<?> type, Object target, String name) throws Exception {
		java.lang.reflect.Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(target);
	}

	private static void idle() {
		// Runs tasks due within the next 300 ms of looper time; it does not sleep.
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
	}

	/** Sleeps and runs the main looper until the condition holds, at most 100 rounds. */
	private static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 100 rounds, each of 50 ms sleep and 50 ms looper time. The final check counts,
		// so a condition that turns true on the last round still passes.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions, such as the
	 * InterruptedException from waitFor.
	 */
	private interface Action {
		void run() throws Exception;
	}

	/** Runs the action with System.exit trapped; true when it asked to exit with status 0. */
	@SuppressWarnings("removal")
	private static boolean exits(Action action) throws Exception {
		SecurityManager previous = System.getSecurityManager();
		// With NoExit installed, System.exit throws instead of ending the JVM running the tests.
		System.setSecurityManager(new NoExit());
		try {
			action.run();
			idle();
		} catch (Throwable thrown) {
			// The exit may be raised inside a looper task and wrapped, so every cause in the chain
			// is checked.
			for (Throwable cause = thrown; cause != null; cause = cause.getCause()) {
				if (cause instanceof SecurityException && "exit 0".equals(cause.getMessage())) {
					return true;
				}
			}
			// Any other failure, including an exit with a nonzero status, is passed on.
			throw thrown;
		} finally {
			// Restored even when the action fails, so later tests can exit normally.
			System.setSecurityManager(previous);
		}
		return false;
	}

	/** Robolectric has no WebView provider behind GeolocationPermissions.getInstance(). */
	@Implements(android.webkit.GeolocationPermissions.class)
	public static class NoProviderGeolocation {
		@Implementation
		protected static android.webkit.GeolocationPermissions getInstance() {
			// Hands back a plain instance instead of looking up a WebView provider; only
			// dataPanelDeletesEachKindOfData uses this shadow.
			return new android.webkit.GeolocationPermissions();
		}
	}

	@SuppressWarnings("removal")
	private static final class NoExit extends SecurityManager {
		/**
		 * The empty checks allow everything else, including putting the previous manager back in
		 * exits().
		 */
		@Override
		public void checkPermission(Permission permission) {
		}

		@Override
		public void checkPermission(Permission permission, Object context) {
		}

		@Override
		public void checkExit(int status) {
			// The message carries the status, which exits() compares with "exit 0".
			throw new SecurityException("exit " + status);
		}
	}
}
