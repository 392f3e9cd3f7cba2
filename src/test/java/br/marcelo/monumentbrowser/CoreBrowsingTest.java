package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.SslErrorHandler;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import app.layout.Dimens;
import app.tasks.FileUtils;
import app.tasks.JsBridge;
import app.tasks.NewTabClickListener;
import app.tasks.TabLists;
import br.marcelo.monumentbrowser.downloadService.TabFinishedService;

/** The core jobs (start, address bar, navigation, toolbar), each driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class CoreBrowsingTest {
	private static final String HOME = "https://yandex.com";

	@After
	public void pauseResumed() {
		ResumedActivities.pause();
	}

	@Before
	public void reset() throws Exception {
		BrowserTab.openTabs = new ArrayList<>();
		Dimens.pendingActions.clear();
		TabLists.primary = null;
		TabLists.secondary = null;
		BrowserSettings.toolbarMode = 1;
		BrowserSettings.lowRamMode = false;
		BrowserSettings.superCacheEnabled = false;
		BrowserSettings.desktopUserAgent = false;
		BrowserSettings.offlineReady = false;
		BrowserSettings.historyDisabled = false;
		BrowserSettings.adbrPrhlMode = -1;
		BrowserSettings.homePage = HOME;
		BrowserSettings.SearchEngine.url = "https://yandex.com/search/touch/?text=";
		MonumentWebView.pageReady = true;
		JsScripts.JsScriptsHolder.viewport = null;
		// The privacy-policy dialog of a first run would lie over every screen.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "exempt_first_run_1").createNewFile();
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Starts MainActivity as the README does and waits for its first tab and its settings. */
	private static ActivityController<MainActivity> launch(Intent intent) throws InterruptedException {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// loadSettingsAsync sets viewport after the settings it reads; DispatchRunnable 4 wires the
		// home search box.
		waitFor(() -> controller.get().currentTab != null && JsScripts.JsScriptsHolder.viewport != null
				&& controller.get().homeSearchBox != null);
		return controller;
	}

	private static MainActivity start(Intent intent) throws InterruptedException {
		return launch(intent).get();
	}

	/** Sends the app to the background and ends it; the next start is a new process. */
	private static void stop(ActivityController<MainActivity> controller) {
		controller.pause().stop().destroy();
		BrowserTab.openTabs = new ArrayList<>();
		JsScripts.JsScriptsHolder.viewport = null;
	}

	private static String loaded(BrowserTab tab) {
		return shadowOf(tab.webView).getLastLoadedUrl();
	}

	private static void type(AddressBarView bar, String text) {
		bar.urlDisplay.performClick();
		bar.urlInput.setText(text);
		bar.urlInput.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	/** Types into the tab's bar, and the page loads: it enters the WebView's own history. */
	private static void visit(BrowserTab tab, String text) {
		type(tab.toolbarView, text);
		shadowOf(tab.webView).pushEntryToHistory(loaded(tab));
	}

	/** The page of the tab finishes loading, as the WebView reports it. */
	private static void finish(BrowserTab tab) {
		shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 100);
		shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, loaded(tab));
	}

	private static BrowserTab cardOf(MainActivity activity, String folder) {
		for (int i = 0; i < activity.tabStrip.getChildCount(); i++) {
			View child = activity.tabStrip.getChildAt(i);
			if (child instanceof BrowserTab && folder.equals(((BrowserTab) child).tabFolder)) {
				return (BrowserTab) child;
			}
		}
		return null;
	}

	private static void searchFromHome(MainActivity activity, String text) {
		activity.homeSearchBox.setText(text);
		activity.homeSearchBox.onEditorAction(EditorInfo.IME_ACTION_GO);
	}

	@Test
	public void startOpensHomePageUrlExtraOrLastSession() throws Exception {
		File homeFile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HOME_PAGE");
		FileUtils.writeFile(homeFile, "https://home.example/");
		MainActivity home = start(new Intent());
		assertEquals("https://home.example/", loaded(home.currentTab));
		assertEquals(View.GONE, home.homeView.getVisibility());
		homeFile.delete();

		// A start with a url extra, whose page finishes after the start-up restore ran; then a
		// second tab in full view (TabPauser, which records that tab as the session, runs at most
		// once a second); then the process ends.
		ActivityController<MainActivity> first = launch(new Intent().putExtra("url", "https://example.org/card"));
		MainActivity before = first.get();
		BrowserTab card = before.currentTab;
		assertEquals("https://example.org/card", loaded(card));
		finish(card);
		waitFor(() -> !BrowserTab.pending);
		searchFromHome(before, "https://example.org/kept");
		BrowserTab kept = before.currentTab;
		finish(kept);
		waitFor(() -> kept.tabFolder.equals(FileUtils.readFile(before.sessionFile())));
		assertTrue(new File(FileUtils.tempDir, card.tabFolder + "/URL").exists());
		stop(first);

		// The session's tab comes back in full view, the other one as a card on the strip.
		MainActivity restarted = start(new Intent());
		assertEquals(kept.tabFolder, restarted.currentTab.tabFolder);
		assertEquals("https://example.org/kept", loaded(restarted.currentTab));
		waitFor(() -> cardOf(restarted, card.tabFolder) != null);
		assertNotNull(cardOf(restarted, card.tabFolder));
	}

	@Test
	public void startWithoutSessionOpensLastUrlElseHomePage() throws Exception {
		// With history off no session is recorded: the next start opens the last URL.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), ".disablehistory").createNewFile();
		BrowserSettings.historyDisabled = true;
		stop(launch(new Intent().putExtra("url", "https://example.org/last")));
		MainActivity last = start(new Intent());
		assertFalse(last.sessionFile().exists());
		assertEquals("https://example.org/last", loaded(last.currentTab));

		// Values too short to name a page give the home page.
		MainActivity shortExtra = start(new Intent().putExtra("url", "ab"));
		assertEquals(HOME, loaded(shortExtra.currentTab));
		FileUtils.writeFile(shortExtra.sessionFile(), "x");
		MainActivity shortSession = start(new Intent());
		assertEquals(HOME, loaded(shortSession.currentTab));
	}

	@Test
	public void addressBarOpensUrlsAndSearchesAndIgnoresEmptyInput() throws Exception {
		MainActivity activity = start(new Intent());
		BrowserTab tab = activity.currentTab;
		type(tab.toolbarView, "example.com/page");
		assertEquals("http://example.com/page", loaded(tab));

		BrowserSettings.setSearchEngine("DuckDuckGo=https://duckduckgo.com/?q=");
		type(tab.toolbarView, "monument browser");
		assertEquals("https://duckduckgo.com/?q=monument+browser", loaded(tab));

		while (shadowOf(activity).getNextStartedService() != null) {
		}
		type(tab.toolbarView, "   ");
		assertEquals("https://duckduckgo.com/?q=monument+browser", loaded(tab));
		assertNull(shadowOf(activity).getNextStartedService());

		// The home screen's search box opens what it gets in a new tab; empty text opens none.
		tab.toolbarView.tabsButton.performClick();
		searchFromHome(activity, "");
		assertNull(activity.currentTab);
		searchFromHome(activity, "example.net");
		assertTrue(activity.currentTab != tab);
		assertEquals("http://example.net", loaded(activity.currentTab));
		assertEquals(View.GONE, activity.homeView.getVisibility());
	}

	@Test
	public void typedTextRules() throws Exception {
		MainActivity activity = start(new Intent());
		BrowserTab tab = activity.currentTab;
		type(tab.toolbarView, "about:blank");
		assertEquals("about:blank", loaded(tab));
		type(tab.toolbarView, "HTTPS://Example.org/X");
		assertEquals("HTTPS://Example.org/X", loaded(tab));
		type(tab.toolbarView, "localhost");
		assertEquals(HOME + "/search/touch/?text=localhost", loaded(tab));
		// A scheme the browser does not load goes to another app; the page stays.
		type(tab.toolbarView, "mailto:someone@example.org");
		assertEquals(HOME + "/search/touch/?text=localhost", loaded(tab));
		assertEquals("mailto:someone@example.org", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void recentSearchesAreKeptAndOffered() throws Exception {
		MainActivity activity = start(new Intent());
		AddressBarView bar = activity.currentTab.toolbarView;
		for (String text : new String[] {"monument", "older words", "monument"}) {
			type(bar, text);
			Intent saved = shadowOf(activity).getNextStartedService();
			assertEquals(TabFinishedService.SAVE_SUGGESTION, saved.getAction());
			Robolectric.buildService(TabFinishedService.class, saved).create().startCommand(0, 1);
			waitFor(() -> FileUtils.readFile(FileUtils.getRecentSearchFile()).startsWith(text));
		}
		// Newest first, each text once.
		assertEquals("monument\nolder words", FileUtils.readFile(FileUtils.getRecentSearchFile()));

		// Focus loads the kept entries; typing filters them into the drop-down.
		bar.urlInput.clearFocus();
		bar.urlDisplay.performClick();
		waitFor(() -> {
			bar.urlInput.setText("mon");
			return bar.pageHelper.getCount() == 1;
		});
		assertEquals("monument", bar.pageHelper.getItem(0));
	}

	@Test
	public void suggestionListLeavesWithTheBarsFocus() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent());
		BrowserTab first = controller.get().currentTab;
		first.toolbarView.urlDisplay.performClick();
		assertSame(first, first.toolbarView.suggestionList.getParent());
		// While the bar is typed in, a link from another app opens in a new tab.
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/second")));
		assertFalse(first.toolbarView.urlInput.hasFocus());
		assertNull(first.toolbarView.suggestionList.getParent());
	}

	@Test
	public void backAndForwardIncludingKeptPages() throws Exception {
		MainActivity activity = start(new Intent().putExtra("url", "https://example.org/a"));
		BrowserTab tab = activity.currentTab;
		shadowOf(tab.webView).pushEntryToHistory(loaded(tab));
		visit(tab, "https://example.org/b");
		activity.onBackPressed();
		assertEquals("https://example.org/a", tab.webView.getUrl());

		// With the super cache, each new page gets its own WebView and the earlier one is kept.
		BrowserSettings.superCacheEnabled = true;
		MonumentWebView first = tab.webView;
		visit(tab, "https://example.org/c");
		MonumentWebView second = tab.webView;
		assertTrue(first != second);
		waitFor(() -> tab.tabHistory.tabs.size() == 2);
		activity.onBackPressed();
		assertSame(first, tab.webView);
		// Forward (here the address's long-press action 2) takes the WebView's own history first,
		// then the next kept page.
		BrowserSettings.setAdbrPrhl(2);
		tab.toolbarView.urlDisplay.performLongClick();
		assertSame(first, tab.webView);
		assertEquals("https://example.org/b", tab.webView.getUrl());
		tab.toolbarView.urlDisplay.performLongClick();
		assertSame(second, tab.webView);
		assertEquals("https://example.org/c", tab.webView.getUrl());

		// With no earlier page, back leaves the tab as a card and shows the tab pane.
		activity.onBackPressed();
		activity.onBackPressed();
		activity.onBackPressed();
		assertNull(activity.currentTab);
		assertSame(activity.tabStrip, tab.getParent());
		assertEquals(View.VISIBLE, activity.homeView.getVisibility());
	}

	@Test
	public void backFromMoreKeptPagesThanKeptShowsThePreviousPage() throws Exception {
		MainActivity activity = start(new Intent().putExtra("url", "https://example.org/0"));
		BrowserTab tab = activity.currentTab;
		BrowserSettings.superCacheEnabled = true;
		int pages = BrowserTab.TabHistory.maxTabs + 2;
		for (int i = 1; i <= pages; i++) {
			visit(tab, "https://example.org/" + i);
		}
		waitFor(() -> tab.tabHistory.tabs.size() == BrowserTab.TabHistory.maxTabs);
		activity.onBackPressed();
		assertEquals("https://example.org/" + (pages - 1), tab.webView.getUrl());
	}

	@Test
	public void progressTitleAndInsecureWarningShowInTheBar() throws Exception {
		MainActivity activity = start(new Intent().putExtra("url", "http://plain.example/"));
		BrowserTab tab = activity.currentTab;
		AddressBarView bar = tab.toolbarView;
		MonumentWebView view = tab.webView;
		assertEquals(View.VISIBLE, bar.progressBar.getVisibility());
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		assertEquals(40, bar.progressBar.getProgress());
		finish(tab);
		ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, bar.progressBar.getVisibility());
		assertEquals("plain.example", bar.urlDisplay.getText().toString());
		// The shadow WebView reports the URL as the page title.
		assertEquals("http://plain.example/", tab.tabControls.titleLabel.getText().toString());
		assertNotNull(bar.urlDisplay.getCompoundDrawables()[0]);

		type(bar, "https://secure.example/");
		shadowOf(view).getWebViewClient().onPageStarted(view, loaded(tab), null);
		finish(tab);
		assertNull(bar.urlDisplay.getCompoundDrawables()[0]);

		// A certificate error warns on https too, and the page is not loaded past it.
		boolean[] cancelled = {false};
		shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
			@Override
			public void cancel() {
				cancelled[0] = true;
			}
		}, null);
		finish(tab);
		assertTrue(cancelled[0]);
		assertNotNull(bar.urlDisplay.getCompoundDrawables()[0]);
	}

	@Test
	public void toolbarButtonsAndBackKeyOrder() throws Exception {
		MainActivity activity = start(new Intent().putExtra("url", "https://example.org/a"));
		BrowserTab tab = activity.currentTab;
		AddressBarView bar = tab.toolbarView;
		bar.reloadButton.performClick();
		assertEquals(1, shadowOf(tab.webView).getReloadInvocations());

		// Home: the long press on the address runs the chosen gesture action, here 4 (home).
		BrowserSettings.setAdbrPrhl(4);
		shadowOf(tab.webView).pushEntryToHistory(loaded(tab));
		bar.urlDisplay.performLongClick();
		assertEquals(HOME, loaded(tab));
		shadowOf(tab.webView).pushEntryToHistory(loaded(tab));

		// The back key closes the page menu first, then goes back.
		bar.menuButton.performClick();
		View menu = tab.getChildAt(tab.getChildCount() - 1);
		assertEquals(1, Dimens.pendingActions.size());
		activity.onBackPressed();
		waitFor(() -> Dimens.pendingActions.isEmpty());
		assertNull(menu.getParent());
		assertEquals(HOME, tab.webView.getUrl());
		activity.onBackPressed();
		assertEquals("https://example.org/a", tab.webView.getUrl());

		bar.tabsButton.performClick();
		assertNull(activity.currentTab);
		assertSame(activity.tabStrip, tab.getParent());
		assertEquals(View.VISIBLE, activity.homeView.getVisibility());
	}

	@Test
	public void linkFromAnotherAppOpensInANewTab() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/shared")));
		MainActivity activity = controller.get();
		BrowserTab first = activity.currentTab;
		assertEquals("https://example.org/shared", loaded(first));

		ActivityController<ReceiveURLActivity> receiver = Robolectric.buildActivity(ReceiveURLActivity.class,
				new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/second"))).setup();
		Intent forwarded = shadowOf(receiver.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
		assertTrue(receiver.get().isFinishing());
		controller.newIntent(forwarded);
		assertTrue(activity.currentTab != first);
		assertEquals("https://example.org/second", loaded(activity.currentTab));
		assertSame(activity.tabStrip, first.getParent());
	}

	@Test
	public void twoLinksWithinASecondKeepTheirOwnTabFolders() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent());
		MainActivity activity = controller.get();
		// Both links come at the start of one second.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000);
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/one")));
		BrowserTab one = activity.currentTab;
		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/two")));
		File twoFolder = new File(FileUtils.tempDir, activity.currentTab.tabFolder);
		one.tabControls.actionButton.performClick();
		waitFor(() -> one.closed && !new File(FileUtils.tempDir, one.tabFolder).exists());
		assertTrue(one.closed);
		assertTrue(twoFolder.isDirectory());
	}

	@Test
	public void toolbarAtTopOrBottomAndKeyboardPadding() throws Exception {
		ActivityController<MainActivity> controller = launch(new Intent());
		MainActivity activity = controller.get();
		BrowserTab tab = activity.currentTab;
		assertSame(tab.alternateAppBar, tab.collapsingBar.getParent());
		assertTrue(((CoordinatorLayout.LayoutParams) tab.webView.getLayoutParams()).getBehavior()
				instanceof BottomBarLayout.BottomBarBehavior);

		// The keyboard takes 1000 px of the window: the tab pane gets that much bottom padding,
		// and loses it when the keyboard closes.
		View root = activity.rootLayout;
		for (int keyboard : new int[] {1000, 0}) {
			root.measure(View.MeasureSpec.makeMeasureSpec(activity.screenWidth, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(activity.screenHeight + keyboard, View.MeasureSpec.EXACTLY));
			root.getViewTreeObserver().dispatchOnGlobalLayout();
			assertEquals(keyboard, root.getPaddingBottom());
		}

		// The setting puts the toolbar at the top from the next start on.
		BrowserSettings.setToolbarMode(0);
		stop(controller);
		BrowserSettings.toolbarMode = 1;
		MainActivity top = start(new Intent().putExtra("url", "https://example.org/"));
		BrowserTab topTab = top.currentTab;
		assertSame(topTab.appBar, topTab.collapsingBar.getParent());
		assertNull(topTab.alternateAppBar);
		assertTrue(((CoordinatorLayout.LayoutParams) topTab.webView.getLayoutParams()).getBehavior()
				instanceof AppBarLayout.ScrollingViewBehavior);
	}

	@Test
	public void desktopSiteForATab() throws Exception {
		// The super cache is on (its settings marker).
		new File(RuntimeEnvironment.getApplication().getFilesDir(), ".sprcx").createNewFile();
		ActivityController<MainActivity> controller = launch(new Intent());
		MainActivity activity = controller.get();
		BrowserTab plain = activity.currentTab;
		assertFalse(plain.webView.getSettings().getUserAgentString().contains("Windows NT"));

		// A speed-dial tile marked "desktop" opens its page in a desktop tab.
		File tile = new File(FileUtils.cookiesDir, "example.org_1");
		tile.mkdirs();
		new File(tile, "desktop").createNewFile();
		PageView page = new PageView(tile, activity);
		waitFor(() -> !BrowserTab.pending);
		new NewTabClickListener(page, "https://example.org/").onClick(page);
		BrowserTab desktop = activity.currentTab;
		assertTrue(desktop != plain);
		assertEquals("https://example.org/", loaded(desktop));
		assertTrue(desktop.webView.getSettings().getUserAgentString().contains("Windows NT"));
		// Its later pages, each in a kept WebView of its own, keep the desktop agent.
		type(desktop.toolbarView, "https://example.org/next");
		assertTrue(desktop.webView.getSettings().getUserAgentString().contains("Windows NT"));

		// After a restart the tab comes back as the desktop site.
		finish(desktop);
		waitFor(() -> desktop.tabFolder.equals(FileUtils.readFile(activity.sessionFile())));
		stop(controller);
		MainActivity restarted = start(new Intent());
		assertEquals(desktop.tabFolder, restarted.currentTab.tabFolder);
		assertTrue(restarted.currentTab.webView.getSettings().getUserAgentString().contains("Windows NT"));
	}

	@Test
	public void pageBridgeOpensOnlyWebAddresses() throws Exception {
		BrowserTab tab = start(new Intent().putExtra("url", "https://example.org/a")).currentTab;
		JsBridge bridge = (JsBridge) shadowOf(tab.webView).getJavascriptInterface("MXAndroid");
		bridge.LoadURL("file:///etc/hosts");
		assertEquals("https://example.org/a", loaded(tab));
		bridge.LoadURL("https://example.org/b");
		assertEquals("https://example.org/b", loaded(tab));
	}
}
