package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import app.layout.Dimens;
import app.layout.SettingsRow;
import app.tasks.FileUtils;

/** The tab jobs, each run from MainActivity's start under Robolectric. */
@RunWith(RobolectricTestRunner.class)
public class TabsTest {
	private static final String ONE = "http://127.0.0.1/one";

	@After
	public void pauseResumed() {
		ResumedActivities.pause();
	}

	@Before
	public void reset() {
		BrowserTab.openTabs = new ArrayList<>();
		BrowserTab.pending = false;
		BrowserSettings.lowRamMode = false;
		BrowserSettings.offlineReady = false;
		BrowserSettings.tabsVisible = true;
		BrowserSettings.popoutBlocked = true;
		BrowserSettings.maxHistorySize = 30;
		BrowserSettings.tabRestoreDelay = 0;
		Dimens.pendingActions.clear();
	}

	/** Not part of reset(): the restart tests call it between the two starts, which share the folders. */
	@Before
	public void emptyFolders() {
		// What other test classes left in the app's folders.
		FileUtils.deleteRecursively(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir());
		FileUtils.deleteRecursively(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir());
		// No first-run dialog: it comes 2.3 s after a start, and its back action could land in the next test.
		FileUtils.writeFile(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "exempt_first_run_1"), "");
	}

	// 1. A new tab from the new-tab button; switching back through a card on the strip.
	@Test
	public void newTabAndSwitchOnTheStrip() {
		MainActivity a = start(ONE, false);
		BrowserTab one = a.currentTab;
		assertEquals(ONE, loaded(one));
		one.toolbarView.tabsButton.performClick();
		assertNull(a.currentTab);
		assertSame(a.rootLayout, one.getParent());
		assertEquals(View.VISIBLE, a.homeView.getVisibility());

		a.findViewById(R.id.NewTabButton).performClick();
		BrowserTab two = a.currentTab;
		assertNotSame(one, two);
		assertEquals(BrowserSettings.homePage, loaded(two));
		assertSame(a.mainLayout, two.getParent());
		assertEquals(View.GONE, a.homeView.getVisibility());

		two.toolbarView.tabsButton.performClick();
		one.overlayView.performClick();
		assertSame(one, a.currentTab);
		assertSame(a.mainLayout, one.getParent());
		assertTrue(one.isShown());
		assertSame(a.rootLayout, two.getParent());
		waitFor(() -> BrowserTab.openTabs.size() == 2);
		assertEquals(2, BrowserTab.openTabs.size());
	}

	// 2. Close a tab with its ✕, another by swiping its card down, then close all.
	@Test
	public void closeByButtonBySwipeAndAll() {
		MainActivity a = start(ONE, false);
		BrowserTab one = openAnother(a), two = openAnother(a), three = openAnother(a);
		three.toolbarView.tabsButton.performClick();
		File oneFolder = new File(FileUtils.tempDir, one.tabFolder);
		assertTrue(oneFolder.isDirectory());

		one.tabControls.actionButton.performClick();
		waitFor(() -> one.closed && !oneFolder.exists());
		assertTrue(one.closed);
		assertFalse(oneFolder.exists());
		assertNull(one.getParent());
		assertFalse(BrowserTab.openTabs.contains(one));

		swipe(two.overlayView, 0, a.screenHeight / 2f);
		waitFor(() -> two.closed);
		assertTrue(two.closed);
		assertNull(two.getParent());

		a.CloseAllTabs(null);
		waitFor(() -> three.closed && BrowserTab.openTabs.isEmpty());
		assertTrue(three.closed);
		assertTrue(BrowserTab.openTabs.isEmpty());
		assertNull(a.currentTab);
	}

	// 3. The switcher list: a row per tab with its cached icon, tap switches, swipe closes.
	@Test
	public void tabSwitcherList() throws Exception {
		MainActivity a = start(ONE, false);
		BrowserTab one = a.currentTab;
		BrowserTab two = openAnother(a);
		waitFor(() -> BrowserTab.openTabs.size() == 2 && FileUtils.imageCacheDir != null);
		FileUtils.imageCacheDir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(FileUtils.imageCacheDir, "127.0.0.1.png"))) {
			android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		}

		LinearLayout rows = openList(a, 3);
		assertEquals(3, rows.getChildCount());
		MainActivity.SwipeView oneRow = rowOf(rows, one);
		assertNotNull(find(oneRow, ImageView.class));

		tap(oneRow);
		assertNull(a.tabsPanel);
		assertSame(one, a.currentTab);

		a.refresh();
		LinearLayout again = (LinearLayout) ((ScrollView) a.tabsPanel).getChildAt(0);
		waitFor(() -> again.getChildCount() == 3);
		swipe(rowOf(again, two), a.screenWidth / 2f, 0);
		waitFor(() -> two.closed);
		assertTrue(two.closed);
		assertEquals(2, again.getChildCount());
		assertFalse(BrowserTab.openTabs.contains(two));

		a.onBackPressed();
		assertNull(a.tabsPanel);
	}

	// 3b. The switcher list's last row closes every tab and the list.
	@Test
	public void tabSwitcherClosesAll() {
		MainActivity a = start(ONE, false);
		BrowserTab one = a.currentTab, two = openAnother(a);
		LinearLayout rows = openList(a, 3);
		find(rows, SettingsRow.class, r -> a.getString(R.string.close_all_tabs).contentEquals(r.titleView.getText())).performClick();
		waitFor(() -> one.closed && two.closed && BrowserTab.openTabs.isEmpty());
		assertTrue(one.closed && two.closed);
		assertTrue(BrowserTab.openTabs.isEmpty());
		assertNull(a.currentTab);
		assertNull(a.tabsPanel);
		// The shown tab closed with the rest: the tab pane shows again.
		assertEquals(View.VISIBLE, a.homeView.getVisibility());
	}

	// A real touch on a list row's ✕ closes that tab (the row's tap would switch to it).
	@Test
	public void tabListCloseGlyphClosesItsTab() {
		MainActivity a = start(ONE, false);
		BrowserTab one = a.currentTab, two = openAnother(a);
		LinearLayout rows = openList(a, 3);
		MainActivity.SwipeView row = rowOf(rows, one);
		View close = row.getChildAt(row.getChildCount() - 1);
		tap(row, close.getLeft() + close.getWidth() / 2f, close.getTop() + close.getHeight() / 2f);
		waitFor(() -> one.closed);
		assertTrue(one.closed);
		assertSame(two, a.currentTab);
		assertEquals(2, rows.getChildCount());
	}

	// 4. A chip's long-press menu (low-RAM mode): duplicate, reload, reload all, bookmark, add to home, close, close all.
	@Test
	public void chipMenu() {
		// The low-RAM interface is the stored "UI1" choice, which MainActivity reads on start.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("UserInfo", 0).edit().putBoolean("UI1", true).commit();
		MainActivity a = start(ONE, false);
		BrowserTab one = a.currentTab;
		assertSame(a.tabContainer, one.tabControls.getParent());

		menu(one, R.string.duplicate);
		BrowserTab copy = a.currentTab;
		assertNotSame(one, copy);
		assertEquals(ONE, loaded(copy));
		assertEquals(2, a.tabContainer.getChildCount());

		menu(copy, R.string.Update);
		assertEquals(1, shadowOf(copy.webView).getReloadInvocations());
		waitFor(() -> BrowserTab.openTabs.size() == 2);
		menu(copy, R.string.Update_all_tabs);
		assertEquals(2, shadowOf(copy.webView).getReloadInvocations());
		assertEquals(1, shadowOf(one.webView).getReloadInvocations());

		menu(one, R.string.add_to_bookmarks);
		waitFor(() -> containsFileWith(FileUtils.iconsDir, ONE));
		assertTrue(containsFileWith(FileUtils.iconsDir, ONE));
		menu(one, R.string.add_to_home_page);
		waitFor(() -> containsFileWith(FileUtils.cookiesDir, ONE));
		assertTrue(containsFileWith(FileUtils.cookiesDir, ONE));

		menu(copy, R.string.close);
		waitFor(() -> copy.closed);
		assertTrue(copy.closed);
		assertEquals(1, a.tabContainer.getChildCount());

		openAnother(a);
		menu(one, R.string.close_all_tabs);
		waitFor(() -> a.tabContainer.getChildCount() == 0);
		assertEquals(0, a.tabContainer.getChildCount());
		assertTrue(one.closed);
		assertNull(a.currentTab);
	}

	// 5. The shown tab comes back in full view after a restart, the other one as a card.
	@Test
	public void tabsRestoredAfterRestart() {
		MainActivity a = start(ONE, false);
		BrowserTab one = openAnother(a);
		one.navigate(ONE);
		BrowserTab two = openAnother(a);
		// a finished page writes the tab's URL and TITLE into its folder
		finish(one);
		finish(two);
		File session = a.sessionFile();
		waitFor(() -> session.exists() && two.tabFolder.equals(FileUtils.readFile(session))
				&& new File(FileUtils.tempDir, one.tabFolder + "/URL").exists());
		assertEquals(two.tabFolder, FileUtils.readFile(session));

		reset();
		MainActivity b = start(null, false);
		waitFor(() -> cardIn(b.rootLayout) != null);
		assertEquals(two.tabFolder, b.currentTab.tabFolder);
		assertEquals(BrowserSettings.homePage, loaded(b.currentTab));
		BrowserTab card = cardIn(b.rootLayout);
		assertEquals(one.tabFolder, card.tabFolder);
		card.overlayView.performClick();
		assertSame(card, b.currentTab);
		assertEquals(ONE, loaded(card));
		assertSame(b.mainLayout, card.getParent());
	}

	// 6. Private mode keeps tabs and history under the cache folder; a normal start clears them.
	@Test
	public void privateModeLeavesNothing() {
		MainActivity a = start(ONE, true);
		BrowserTab tab = openAnother(a);
		tab.navigate(ONE);
		File cache = new File(a.getCacheDir(), "files");
		assertEquals(new File(cache, "RecentTabsOffline"), FileUtils.tempDir);
		assertEquals(new File(cache, "BrowseHistoryOffline"), FileUtils.bookmarksDir);
		finish(tab);
		File saved = new File(FileUtils.tempDir, tab.tabFolder + "/URL");
		waitFor(saved::exists);
		assertEquals(ONE, FileUtils.readFile(saved));
		assertFalse(new File(a.getFilesDir(), "RecentTabsOffline/" + tab.tabFolder).exists());

		reset();
		MainActivity b = start(null, false);
		waitFor(() -> !saved.exists());
		assertFalse(saved.exists());
		assertEquals(new File(b.getFilesDir(), "RecentTabsOffline"), FileUtils.tempDir);
		// The private session left the normal session file alone: the home page opens, not its tab.
		assertEquals(BrowserSettings.homePage, loaded(b.currentTab));
	}

	// 6b. A private session keeps its session file with its folders: the next normal start reopens the normal tab.
	@Test
	public void privateSessionLeavesTheNormalSessionFile() {
		MainActivity a = start(ONE, false);
		BrowserTab normal = a.currentTab;
		finish(normal);
		File session = a.sessionFile();
		waitFor(() -> session.exists() && normal.tabFolder.equals(FileUtils.readFile(session))
				&& new File(FileUtils.tempDir, normal.tabFolder + "/URL").exists());

		reset();
		MainActivity b = start(ONE, true);
		BrowserTab hidden = b.currentTab;
		File privateSession = new File(b.getCacheDir(), "files/session");
		waitFor(() -> privateSession.exists() && hidden.tabFolder.equals(FileUtils.readFile(privateSession)));
		assertEquals(normal.tabFolder, FileUtils.readFile(session));

		reset();
		MainActivity c = start(null, false);
		assertEquals(normal.tabFolder, c.currentTab.tabFolder);
		assertEquals(ONE, loaded(c.currentTab));
	}

	// 3b. Closing the tab in full view from the switcher list shows the tab pane again.
	@Test
	public void closingTheShownTabFromTheListShowsThePane() {
		// The tab strip is off (its stored choice): the tabs button opens the switcher list.
		FileUtils.writeFile(new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "tabsv"), "");
		MainActivity a = start(ONE, false);
		waitFor(() -> !BrowserSettings.tabsVisible);
		BrowserTab tab = a.currentTab;
		assertEquals(View.GONE, a.homeView.getVisibility());
		tab.toolbarView.tabsButton.performClick();
		LinearLayout rows = (LinearLayout) ((ScrollView) a.tabsPanel).getChildAt(0);
		waitFor(() -> rows.getChildCount() == 2);
		swipe(rowOf(rows, tab), a.screenWidth / 2f, 0);
		waitFor(() -> tab.closed);
		assertTrue(tab.closed);
		assertNull(a.currentTab);
		assertEquals(View.VISIBLE, a.homeView.getVisibility());
	}

	// 7. Showing a tab pauses the open background tabs and stops closed ones past maxHistorySize.
	@Test
	public void backgroundTabsPausedAndOldClosedStopped() throws Exception {
		File tabs = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "RecentTabsOffline");
		for (int i = 1; i <= 3; i++) {
			File folder = new File(tabs, "100" + i);
			folder.mkdirs();
			FileUtils.writeFile(new File(folder, "URL"), ONE + i);
			FileUtils.writeFile(new File(folder, "TITLE"), "t" + i);
		}
		MainActivity a = start(null, false);
		BrowserTab home = a.currentTab;
		waitFor(() -> restored(a) == 3);
		assertEquals(3, restored(a));
		BrowserSettings.maxHistorySize = 1;
		Thread.sleep(1200);
		BrowserTab shown = openAnother(a);
		waitFor(() -> restored(a) == 1 && shadowOf(home.webView).wasOnPauseCalled());
		assertTrue(shadowOf(home.webView).wasOnPauseCalled());
		assertFalse(shadowOf(shown.webView).wasOnPauseCalled());
		assertEquals(1, restored(a));
		assertEquals(1, tabs.list((d, n) -> n.startsWith("100")).length);
	}

	// Rules the restore and the swipes rest on: which saved folders come back, and short swipes keep the tab.
	@Test
	public void restoreRulesAndShortSwipes() {
		File tabs = new File(org.robolectric.RuntimeEnvironment.getApplication().getFilesDir(), "RecentTabsOffline");
		File kept = new File(tabs, "1001"), closed = new File(tabs, "1002"), empty = new File(tabs, "1003");
		for (File folder : new File[] {kept, closed, empty}) {
			folder.mkdirs();
		}
		FileUtils.writeFile(new File(kept, "URL"), ONE);
		FileUtils.writeFile(new File(closed, "URL"), ONE);
		FileUtils.writeFile(new File(closed, ".close"), "");
		MainActivity a = start(null, false);
		waitFor(() -> restored(a) == 1 && !closed.exists() && !empty.exists());
		assertEquals(1, restored(a));
		assertTrue(kept.exists());
		assertFalse(closed.exists());
		assertFalse(empty.exists());

		BrowserTab card = cardIn(a.rootLayout);
		swipe(card.overlayView, 0, a.screenHeight / 10f);
		assertEquals(0f, card.getTranslationY(), 0.5f);
		assertSame(a.rootLayout, card.getParent());

		a.refresh();
		LinearLayout rows = (LinearLayout) ((ScrollView) a.tabsPanel).getChildAt(0);
		waitFor(() -> rows.getChildCount() == 3);
		MainActivity.SwipeView row = rowOf(rows, a.currentTab);
		swipe(row, a.screenWidth / 5f, 0);
		assertEquals(3, rows.getChildCount());
		assertEquals(0f, row.getTranslationX(), 0.5f);
		assertNotNull(a.currentTab.webView);
	}

	// 8. A tab popped out into a floating window (overlay permission asked), its keyboard toggle, and back.
	@Test
	public void floatingTab() {
		MainActivity a = start(ONE, false);
		BrowserTab tab = a.currentTab;
		setting(a, R.string.floating_tabs);
		Intent ask = shadowOf(a).getNextStartedActivity();
		assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
		assertTrue(BrowserSettings.popoutBlocked);

		tab.toolbarView.tabsButton.performClick();
		tab.tabControls.closeButton.performClick();
		ShadowWindowManagerImpl windows = Shadow.extract(a.getApplicationContext().getSystemService(WindowManager.class));
		ViewGroup window = (ViewGroup) tab.getParent();
		assertTrue(tab.overlayShown);
		assertTrue(windows.getViews().contains(window));

		// The bar's keyboard button lets the window take the keyboard (focus), then gives it back.
		tab.tabControls.placeholder.performClick();
		assertEquals(0, ((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		tab.tabControls.placeholder.performClick();
		assertTrue((((WindowManager.LayoutParams) window.getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

		// A tap on the bar brings the tab back.
		tab.tabControls.performClick();
		assertFalse(tab.overlayShown);
		assertFalse(windows.getViews().contains(window));
		assertSame(a.mainLayout, tab.getParent());
		assertSame(tab, a.currentTab);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// The floating window's close glyph takes the window down and puts the tab back on the strip as a card.
	@Test
	public void floatingWindowCloseGlyphPutsTheTabBackOnTheStrip() {
		MainActivity a = start(ONE, false);
		BrowserTab tab = a.currentTab;
		setting(a, R.string.floating_tabs);
		shadowOf(a).clearNextStartedActivities();
		tab.toolbarView.tabsButton.performClick();
		tab.tabControls.closeButton.performClick();
		ViewGroup window = (ViewGroup) tab.getParent();
		tab.tabControls.closeButton.performClick();
		ShadowWindowManagerImpl windows = Shadow.extract(a.getApplicationContext().getSystemService(WindowManager.class));
		assertFalse(tab.overlayShown);
		assertFalse(windows.getViews().contains(window));
		assertSame(a.rootLayout, tab.getParent());
		assertEquals(0.7f, tab.getScaleX(), 0.01f);
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// With floating tabs off, a card floats inside the app above the pane, and the first float's notice over it;
	// real taps confirm the notice, then the card's close glyph makes it a card on the strip.
	@Test
	public void cardFloatedInTheAppGoesBackToTheStrip() {
		MainActivity a = start(ONE, false);
		BrowserTab tab = a.currentTab;
		BrowserSettings.floatingTabNoticeSeen = false;
		tab.toolbarView.tabsButton.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		tab.tabControls.closeButton.performClick();
		assertTrue(tab.overlayShown);
		assertSame(a.mainLayout, tab.getParent());
		String confirm = a.getString(R.string.confirm);
		WindowTouch.tap(a, find(a.rootLayout, SettingsRow.class, r -> r.titleView != null && confirm.contentEquals(r.titleView.getText())));
		WindowTouch.tap(a, tab.tabControls.closeButton);
		assertFalse(tab.overlayShown);
		assertSame(a.rootLayout, tab.getParent());
		assertEquals(0.7f, tab.getScaleX(), 0.01f);
	}

	// 9. A page's video in full screen, and back.
	@Test
	public void videoFullScreen() {
		MainActivity a = start(ONE, false);
		BrowserTab tab = a.currentTab;
		View video = new View(a);
		boolean[] hidden = {false};
		tab.webView.defaultChromeClient.onShowCustomView(video, () -> hidden[0] = true);
		int flags = a.getWindow().getAttributes().flags;
		assertTrue(a.isFullscreen);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertTrue(video.isShown());

		tab.webView.defaultChromeClient.onHideCustomView();
		flags = a.getWindow().getAttributes().flags;
		assertFalse(a.isFullscreen);
		assertEquals(0, flags & (WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertNull(video.getParent());
		assertTrue(hidden[0]);
	}

	// 10. With the tab strip off in the settings, the tabs button opens the tab list instead.
	@Test
	public void tabStripOffOpensTheList() {
		MainActivity a = start(ONE, false);
		BrowserTab tab = a.currentTab;
		setting(a, R.string.show_tabs);
		tab.toolbarView.tabsButton.performClick();
		assertNotNull(a.tabsPanel);
		assertSame(tab, a.currentTab);
		assertSame(a.mainLayout, tab.getParent());
	}

	/* === helpers === */

	private static MainActivity start(String url, boolean privateMode) {
		Intent intent = new Intent();
		if (url != null) {
			intent.putExtra("url", url);
		}
		if (privateMode) {
			intent.putExtra("private", true);
		}
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		waitFor(() -> a.currentTab != null && a.currentTab.tabFolder != null && FileUtils.iconsDir != null);
		return a;
	}

	/** The tabs button sends the shown tab to the strip, and the new-tab button opens another. */
	private static BrowserTab openAnother(MainActivity a) {
		if (a.currentTab != null) {
			a.currentTab.toolbarView.tabsButton.performClick();
		}
		a.findViewById(R.id.NewTabButton).performClick();
		BrowserTab tab = a.currentTab;
		waitFor(() -> tab.tabFolder != null);
		return tab;
	}

	private static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		}
	}

	/**
	 * The tab's page finishes, as the WebView reports it; the app then writes the tab's folder
	 * again, which the start-up restore may have deleted while it had no URL file.
	 */
	private static void finish(BrowserTab tab) {
		shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 100);
	}

	private static String loaded(BrowserTab tab) {
		return shadowOf(tab.webView).getLastLoadedUrl();
	}

	private static void swipe(View view, float dx, float dy) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		for (int i = 1; i <= 4; i++) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 400, MotionEvent.ACTION_MOVE, 10 + dx * i / 4, 10 + dy * i / 4, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 10 + dx, 10 + dy, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	private static void tap(View view) {
		tap(view, 10, 10);
	}

	private static void tap(View view, float x, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses the tab's chip and taps the menu row with the given label. */
	private static void menu(BrowserTab tab, int label) {
		MainActivity a = tab.activity;
		tab.tabControls.performLongClick();
		ViewGroup popup = (ViewGroup) a.overlayLayout.getChildAt(a.overlayLayout.getChildCount() - 1);
		String text = a.getString(label);
		TextView title = find(popup, TextView.class, v -> text.contentEquals(v.getText()));
		View row = title;
		while (!(row instanceof SettingsRow)) {
			row = (View) row.getParent();
		}
		row.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Opens the settings panel and taps the switch with the given title. */
	private static void setting(MainActivity a, int title) {
		waitFor(() -> a.findViewById(R.id.CONTROL_SETTINGS).hasOnClickListeners());
		a.findViewById(R.id.CONTROL_SETTINGS).performClick();
		String text = a.getString(title);
		View row = find(a.sidePanel, TextView.class, v -> text.contentEquals(v.getText()));
		while (!(row instanceof SettingsRow)) {
			row = (View) row.getParent();
		}
		row.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the tab list from the session button and waits for its rows (a tab each, then Close all). */
	private static LinearLayout openList(MainActivity a, int rowCount) {
		a.findViewById(R.id.TabsSession).performClick();
		LinearLayout rows = (LinearLayout) ((ScrollView) a.tabsPanel).getChildAt(0);
		waitFor(() -> rows.getChildCount() == rowCount);
		return rows;
	}

	/** The switcher row whose tap (BrowserTask 4) switches to the tab. */
	private static MainActivity.SwipeView rowOf(LinearLayout rows, BrowserTab tab) {
		for (int i = 0; i < rows.getChildCount(); i++) {
			MainActivity.SwipeView row = (MainActivity.SwipeView) rows.getChildAt(i);
			if (((app.tasks.BrowserTask) row.getOnclick()).extra == tab) {
				return row;
			}
		}
		throw new AssertionError("no row for " + tab.tabFolder);
	}

	private static <T extends View> T find(ViewGroup root, Class<T> type) {
		return find(root, type, v -> true);
	}

	private static <T extends View> T find(ViewGroup root, Class<T> type, java.util.function.Predicate<T> match) {
		for (int i = 0; i < root.getChildCount(); i++) {
			View child = root.getChildAt(i);
			if (type.isInstance(child) && match.test(type.cast(child))) {
				return type.cast(child);
			}
			if (child instanceof ViewGroup) {
				T found = find((ViewGroup) child, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static BrowserTab cardIn(ViewGroup strip) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			if (strip.getChildAt(i) instanceof BrowserTab) {
				return (BrowserTab) strip.getChildAt(i);
			}
		}
		return null;
	}

	private static int restored(MainActivity a) {
		int n = 0;
		for (int i = 0; i < a.rootLayout.getChildCount(); i++) {
			View child = a.rootLayout.getChildAt(i);
			if (child instanceof BrowserTab && ((BrowserTab) child).closed && ((BrowserTab) child).tabFolder.startsWith("100")) {
				n++;
			}
		}
		return n;
	}

	private static boolean containsFileWith(File dir, String text) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isFile() ? FileUtils.readFile(f).contains(text) : containsFileWith(f, text)) {
					return true;
				}
			}
		}
		return false;
	}
}
