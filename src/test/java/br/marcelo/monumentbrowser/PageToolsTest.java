/*
 * Robolectric tests that start MainActivity on a page and drive its page tools: rule-list
 * filtering, rule updates, page and link menus, find in page, media inspector, image viewer,
 * pop-ups, location, file chooser and links to apps. setUp wipes the files directory, writes small
 * rule lists and a first-run marker, and resets static state that would otherwise carry between
 * tests. The start helper builds the activity from a url extra and waits for a tab and a ready
 * page. Checks poll through waitFor, which idles the main looper between tries, and find views by
 * text with find, count and click.
 */
package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.layout.Dimens;
import app.tasks.DispatchRunnable;
import app.tasks.FileUtils;
import app.tasks.FindBarCleanupTask;
import app.tasks.FlagFileTask;
import app.tasks.JsBridge;
import app.tasks.SettingsMenu;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Ref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** The page tools, each run from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageToolsTest.PageWebView.class)
public class PageToolsTest {
	/**
	 * The start page of most tests; its host news.example is the one the urllist.txt hiding line
	 * and the pop-up checks name.
	 */
	private static final String PAGE = "https://news.example/page";
	/**
	 * Set by start; web() and the helpers reach the current tab through it.
	 */
	private MainActivity activity;
	/**
	 * The AdblockerListsOffline folder setUp fills; tests read CUSTOM and WHITELIST from it after
	 * menu and settings actions.
	 */
	private File lists;

	/** The WebView engine parts Robolectric leaves out: find, picture, print adapter, handler. */
	@Implements(WebView.class)
	public static class PageWebView extends ShadowWebView {
		static String query;
		/**
		 * Each findNext argument in call order: true for forward, false for back.
		 */
		static List<Boolean> steps = new ArrayList<>();
		static boolean cleared;
		static WebView.FindListener findListener;

		@Implementation
		protected void findAllAsync(String find) {
			query = find;
		}

		@Implementation
		protected void findNext(boolean forward) {
			steps.add(forward);
		}

		@Implementation
		protected void clearMatches() {
			cleared = true;
		}

		@Implementation
		protected void setFindListener(WebView.FindListener listener) {
			// A null listener is stored as null, which findsInPage checks after the find bar
			// closes.
			findListener = listener;
		}

		@Implementation
		protected Handler getHandler() {
			// A new Handler on the main looper, so anything posted to it runs when the test idles
			// that looper.
			return new Handler(Looper.getMainLooper());
		}

		@Implementation
		protected android.print.PrintDocumentAdapter createPrintDocumentAdapter(String name) {
			// An adapter whose onLayout and onWrite do nothing; the print test only taps the menu
			// item and checks no output.
			return new android.print.PrintDocumentAdapter() {
				public void onLayout(android.print.PrintAttributes a, android.print.PrintAttributes b, android.os.CancellationSignal c, LayoutResultCallback d, android.os.Bundle e) {
				}

				public void onWrite(android.print.PageRange[] a, android.os.ParcelFileDescriptor b, android.os.CancellationSignal c, WriteResultCallback d) {
				}
			};
		}

		@Implementation
		protected Picture capturePicture() {
			Picture picture = new Picture();
			// Records a 40 by 120 picture filled blue, so the whole-page screenshot has real
			// pixels; the test then expects a non-empty .png file.
			Canvas canvas = picture.beginRecording(40, 120);
			canvas.drawColor(Color.BLUE);
			picture.endRecording();
			return picture;
		}
	}

	@After
	public void pauseResumed() {
		ResumedActivities.pause();
	}

	@Before
	public void setUp() {
		// The files directory is deleted first so saved pages, lists and flag files from earlier
		// tests are gone.
		File files = RuntimeEnvironment.getApplication().getFilesDir();
		FileUtils.deleteRecursively(files);
		lists = new File(files, "AdblockerListsOffline");
		lists.mkdirs();
		// No first-run dialog: it would come up in the middle of a test.
		FileUtils.writeFile(new File(files, "exempt_first_run_1"), "");
		// urllist.txt holds a comment, a plain host, an empty line, a wildcard host and a line for
		// news.example with .banner; blocksRequestsByTheRuleLists expects both hosts blocked and
		// the .banner rule injected.
		FileUtils.writeFile(new File(lists, "urllist.txt"), "# ads\nads.example.com\n\n*.tracker.net\n!#news.example : .banner\n");
		// The fixes.txt rule is what blocks pixel.news.example and pixel.shop.example in the tests
		// below.
		FileUtils.writeFile(new File(lists, "fixes.txt"), "<pixel.\n");
		// The strict list's rule is expected to block img.strictads.com.
		FileUtils.writeFile(new File(lists, "urllist_strict.txt"), "~.strictads\n");
		// The anti-social host counts only once its settings row is on.
		FileUtils.writeFile(new File(lists, "antisocial.txt"), "social.example\n");
		// CUSTOM and WHITELIST are written without a trailing newline; later tests add to or
		// rewrite them.
		FileUtils.writeFile(new File(lists, "CUSTOM"), "custom.example");
		FileUtils.writeFile(new File(lists, "WHITELIST"), "safe.example");
		// These settings and host sets are static, so values a test set would remain for the next
		// one without this reset.
		BrowserSettings.filterRulesLoading = false;
		BrowserSettings.filterRuleLines = null;
		BrowserSettings.antisocialEnabled = false;
		BrowserSettings.askBeforePopups = false;
		BrowserSettings.popupBlocked = false;
		MonumentWebView.pageReady = false;
		MonumentWebView.tabPopupHosts.clear();
		MonumentWebView.blankPopupHosts.clear();
		MonumentWebView.locationAllowedHosts.clear();
		MonumentWebView.locationDeniedHosts.clear();
		MonumentWebView.externalAppRules.clear();
		MonumentWebView.fileChooserCallback = null;
		Dimens.pendingActions.clear();
		// A new list rather than clear(), so a list still held by an earlier activity is left
		// unchanged.
		BrowserTab.openTabs = new ArrayList<>();
		BrowserTab.pending = false;
		// The shadow's recorded find calls are reset; findListener is not.
		PageWebView.query = null;
		PageWebView.steps.clear();
		PageWebView.cleared = false;
	}

	// The rule lists block, others pass, a whitelisted page passes, elements are hidden.
	@Test
	public void blocksRequestsByTheRuleLists() throws Exception {
		// The anti-social list counts once its settings row is on, from the next start.
		start(PAGE);
		// A null response lets the request go to the network; before the row is turned on the
		// anti-social host passes.
		assertNull(intercept("https://social.example/w.js"));
		setting(R.string.antisocial);
		// pageReady is cleared so the next start waits for the new page instead of passing at once
		// on the old flag.
		MonumentWebView.pageReady = false;
		start(PAGE);
		// One URL per source: the plain and wildcard hosts of urllist.txt, fixes.txt, the strict
		// list, the anti-social list and CUSTOM.
		for (String url : new String[] {"https://ads.example.com/a.js", "https://cdn.tracker.net/t.js",
				"https://pixel.news.example/p.gif", "https://img.strictads.com/x.png",
				"https://social.example/w.js", "https://custom.example/c.js"}) {
			// Each must get a non-null response with no data.
			assertTrue(url, isEmpty(intercept(url)));
		}
		// A stylesheet on news.example matches no rule and passes.
		assertNull(intercept("https://news.example/style.css"));
		// Once the current page's host is in WHITELIST, even the ads host passes.
		web().loadUrl("https://safe.example/");
		assertNull(intercept("https://ads.example.com/a.js"));

		web().loadUrl(PAGE);
		((JsBridge) shadowOf(web()).getJavascriptInterface("MXAndroid")).XMNT_DIRECTED_ELEMENTS();
		// The check waits for injected JavaScript that hides .banner.
		waitFor(() -> String.valueOf(shadowOf(web()).getLastEvaluatedJavascript()).contains(".banner { display: none"));
	}

	// Both list versions are new and the rule archive fails to download: the next check tries it again.
	@Test
	public void failedRuleArchiveIsFetchedAgainOnTheNextCheck() throws Exception {
		// Synchronized because the HttpServer handler threads add to it while the test reads it.
		List<String> asked = java.util.Collections.synchronizedList(new ArrayList<>());
		// Port 0 lets the system pick a free port, read back below for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			asked.add(exchange.getRequestURI().getPath());
			// Only /VERSION answers, with "2 2" of length 3; the archives get 404, so their
			// download fails.
			if (exchange.getRequestURI().getPath().equals("/VERSION")) {
				exchange.sendResponseHeaders(200, 3);
				exchange.getResponseBody().write("2 2".getBytes());
			} else {
				// The length 9 matches the nine bytes of "not found".
				exchange.sendResponseHeaders(404, 9);
				exchange.getResponseBody().write("not found".getBytes());
			}
			exchange.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort();
			FileUtils.pagesDir = lists;
			ResourceUpdater updater = new ResourceUpdater(RuntimeEnvironment.getApplication());
			updater.versionUrl = base + "/VERSION";
			updater.fixesUrl = base + "/fixes.zip";
			updater.zipUrl = base + "/urllist.zip";
			updater.versionFile = new File(lists, "VERSION");
			updater.zipFile = new File(lists, "ZIP");
			updater.fixesZipFile = new File(lists, "fixes.zip");
			// The stored "1 1" against the served "2 2" makes the first check treat both lists as
			// new.
			FileUtils.writeFile(updater.versionFile, "1 1");
			updater.checkAndUpdate();
			// The first check's requests are dropped; only the second check's requests count.
			asked.clear();
			updater.checkAndUpdate();
			// The second check asks for urllist.zip again although the served version has not
			// changed.
			assertTrue(asked.toString(), asked.contains("/urllist.zip"));
		} finally {
			server.stop(0);
		}
	}

	// Mark as ad and whitelist from the page menu, the anti-social allow list.
	@Test
	public void marksAdsAndWhitelistsHosts() throws Exception {
		start("https://shop.example/item");
		// Mark as ad adds the page host to CUSTOM; the rules change asynchronously, so the check
		// polls until the host is blocked.
		menu(R.string.mark_as_ad);
		waitFor(() -> isEmpty(intercept("https://shop.example/ad.js")));
		assertTrue(FileUtils.readFile(new File(lists, "CUSTOM")).contains("shop.example"));
		// The reparse keeps the other lists (fixes.txt among them).
		assertTrue(isEmpty(intercept("https://pixel.shop.example/p.gif")));

		// Whitelisting the page's host lets even listed ad hosts pass on this page.
		menu(R.string.add_to_whitelist);
		waitFor(() -> intercept("https://ads.example.com/a.js") == null);
		assertTrue(FileUtils.readFile(new File(lists, "WHITELIST")).contains("shop.example"));

		// The anti-social allow list is built directly: the factory, a candidates column and a
		// panel ref go to DispatchRunnable, which fills candidates with rows.
		SettingsMenu.OptionFactory factory = new SettingsMenu.OptionFactory();
		factory.setup(activity, Dimens.dpToPxInt(300));
		LinearLayout candidates = new LinearLayout(activity);
		Ref.ObjectRef<LinearLayout> panel = new Ref.ObjectRef<>();
		panel.element = new LinearLayout(activity);
		new DispatchRunnable(activity, candidates, factory, panel).run();
		// The first tap on the allow row makes the host's m. subdomain blocked, the second makes
		// it pass again; each change is polled since it applies asynchronously.
		click(candidates, activity.getString(R.string.Allow) + " facebook.com");
		waitFor(() -> MonumentWebView.isBlockedHost("m.facebook.com"));
		click(candidates, activity.getString(R.string.Allow) + " facebook.com");
		waitFor(() -> !MonumentWebView.isBlockedHost("m.facebook.com"));
	}

	// The settings' rows edit the custom filters and the whitelist; an emptied list is deleted.
	@Test
	public void settingsEditTheCustomFiltersAndTheWhitelist() throws Exception {
		start(PAGE);
		// The settings button gets its listener some time after start, so the click waits for it.
		waitFor(() -> activity.findViewById(R.id.CONTROL_SETTINGS).hasOnClickListeners());
		activity.findViewById(R.id.CONTROL_SETTINGS).performClick();
		ShadowLooper.idleMainLooper();
		// A comma-separated entry with upper-case letters still ends up blocking other.example.
		editList(R.string.custom_filters, "custom.example, Other.Example");
		waitFor(() -> isEmpty(intercept("https://other.example/a.js")));
		// Adding news.example, the current page, to the whitelist makes the ads host pass.
		editList(R.string.whitelist, "safe.example\nnews.example");
		waitFor(() -> intercept("https://ads.example.com/a.js") == null);
		// Saving empty text removes the CUSTOM file instead of leaving it empty.
		editList(R.string.custom_filters, "");
		waitFor(() -> !new File(lists, "CUSTOM").exists());
	}

	// The page menu's page actions.
	@Test
	public void pageMenuActsOnThePage() throws Exception {
		start(PAGE);
		// These folders are set asynchronously after start; the checks below read them.
		waitFor(() -> FileUtils.downloadsDir != null && FileUtils.imageCacheDir != null && FileUtils.iconsDir != null);
		menu(R.string.save_page);
		// Saved pages go in a folder named after the host, one subfolder per save with a URL file
		// holding the page address.
		File saved = new File(FileUtils.downloadsDir, "news.example");
		waitFor(() -> saved.list() != null && saved.list().length == 1);
		assertEquals(PAGE, FileUtils.readFile(new File(saved.listFiles()[0], "URL")));

		// "Download page" asks for the name in the download dialog, as "Download link" does; no bookmark.
		menu(R.string.dowload_page);
		// The page URL shown as text in the overlay marks the download dialog as open.
		waitFor(() -> find(activity.overlayLayout, PAGE) != null);
		// No file in iconsDir shows no bookmark was made.
		assertEquals(0, FileUtils.iconsDir.list().length);

		// Print only has to run; the shadow's adapter does nothing.
		menu(R.string.print_pdf);

		// FlagFileTask(0) is run first, and the screenshot waits until BrowserTab.pending is
		// false.
		new FlagFileTask(0).run();
		waitFor(() -> !BrowserTab.pending);
		menu(R.string.screenshot_whole_page);
		// One non-empty .png is expected, drawn from the shadow's 40 by 120 picture.
		File shots = activity.screenshotDir();
		waitFor(() -> shots.list().length == 1 && shots.listFiles()[0].length() > 0);
		assertTrue(shots.listFiles()[0].getName().endsWith(".png"));

		File icon = new File(FileUtils.imageCacheDir, "news.example.png");
		FileUtils.writeFile(icon, "icon");
		menu(R.string.clear_icons);
		// The icon is gone right after the menu tap, without polling.
		assertFalse(icon.exists());

		CookieManager.getInstance().setCookie("news.example", "a=1");
		menu(R.string.delete_cookies_cache);
		String cookie = CookieManager.getInstance().getCookie("news.example");
		// The cookie may be gone entirely (null) or present without a=1; either passes.
		assertFalse(cookie != null && cookie.contains("a=1"));

		MonumentWebView.tabPopupHosts.add("news.example");
		menu(R.string.popup_permission_revoke);
		// Revoking removes the current host from the allowed pop-up hosts.
		waitFor(() -> !MonumentWebView.tabPopupHosts.contains("news.example"));
	}

	// The link and image long-press menu.
	@Test
	public void linkMenuOpensDownloadsAndCopies() throws Exception {
		start(PAGE);
		String link = "https://link.example/a";
		// The first tab is kept so later checks can tell a new tab from it.
		BrowserTab first = activity.currentTab;

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, activity.getString(R.string.open_link));
		// Open link loads in the current tab.
		assertEquals(link, shadowOf(activity.currentTab.webView).getLastLoadedUrl());

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "Open in background");
		// Open in background makes another tab load the link while the first tab stays current.
		BrowserTab background = tabLoading(link, first);
		assertTrue(activity.currentTab == first);

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, activity.getString(R.string.popup));
		// Popup opens the link in yet another tab shown as an overlay card with a parent.
		BrowserTab card = tabLoading(link, first, background);
		assertTrue(card.overlayShown);
		assertNotNull(card.getParent());

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "Open in new tab");
		// Open in new tab makes a new tab current with the link.
		assertTrue(activity.currentTab != first);
		assertEquals(link, shadowOf(activity.currentTab.webView).getLastLoadedUrl());

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, "Download link");
		// The download dialog offers a.bin as the name for a link whose path is /a.
		waitFor(() -> find(activity.overlayLayout, "a.bin") != null);

		linkMenu(WebView.HitTestResult.SRC_ANCHOR_TYPE, link, activity.getString(R.string.copy_link));
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		// Copy link puts the URL as the first item of the primary clip.
		assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		// An image hit gives the image menu; its download dialog offers the name p.png.
		linkMenu(WebView.HitTestResult.IMAGE_TYPE, "https://img.example/p.png", "Download image");
		waitFor(() -> find(activity.overlayLayout, "p.png") != null);
	}

	// Find in page.
	@Test
	public void findsInPage() throws Exception {
		start(PAGE);
		// After performAction(8), the newest pending action is taken as the find bar's cleanup
		// task.
		activity.currentTab.toolbarView.performAction(8);
		FindBarCleanupTask close = (FindBarCleanupTask) Dimens.pendingActions.get(Dimens.pendingActions.size() - 1);
		// Typing into the bar's box starts a search at once, seen as the shadow's stored query.
		close.findBar.urlBox.setText("word");
		assertEquals("word", PageWebView.query);
		// Match index 0 of 3 is shown one-based as "1 / 3".
		PageWebView.findListener.onFindResultReceived(0, 3, true);
		assertEquals("1 / 3", close.findBar.stats.getText().toString());
		close.findBar.next.performClick();
		close.findBar.prev.performClick();
		// Next then prev give findNext(true) then findNext(false).
		assertEquals(List.of(true, false), PageWebView.steps);
		// Back runs the cleanup: the bar leaves its parent, matches are cleared and the listener
		// is set to null.
		activity.onBackPressed();
		assertNull(close.findBar.toolbar.getParent());
		assertTrue(PageWebView.cleared);
		assertNull(PageWebView.findListener);
	}

	// The media inspector lists the page's media; entries download or play.
	@Test
	public void mediaInspectorListsAndPlaysMedia() throws Exception {
		start(PAGE);
		// Intercepting clip.mp4 records it as media the page loaded, so the inspector lists it.
		intercept("https://cdn.example/clip.mp4");
		menu(R.string.media_inspector);
		// The inspector queries the page's video and audio elements by script; the answer gives
		// one kind and URL per line.
		waitFor(() -> String.valueOf(shadowOf(web()).getLastEvaluatedJavascript()).contains("video, audio"));
		// The value is JSON-quoted with escaped newlines, the form evaluateJavascript returns
		// strings in.
		shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"video https://cdn.example/movie.mp4\\naudio https://cdn.example/song.mp3\"");
		ShadowLooper.idleMainLooper();

		click(activity.overlayLayout, "clip.mp4\nhttps://cdn.example/clip.mp4");
		// Tapping the clip row makes a second view with the text clip.mp4 appear.
		waitFor(() -> count(activity.overlayLayout, "clip.mp4") == 2);

		BrowserTab page = activity.currentTab;
		((View) find(activity.overlayLayout, "video\nhttps://cdn.example/movie.mp4").getParent()).performLongClick();
		click(activity.overlayLayout, activity.getString(R.string.open_media));
		// The player is any new tab that loaded data; its HTML must hold a video element for the
		// movie URL.
		BrowserTab player = tabLoading(null, page);
		String html = shadowOf(player.webView).getLastLoadData().data;
		assertTrue(html, html.contains("<video src=\"https://cdn.example/movie.mp4\""));

		((View) find(activity.overlayLayout, "audio\nhttps://cdn.example/song.mp3").getParent()).performLongClick();
		click(activity.overlayLayout, activity.getString(R.string.open_media_external));
		Intent external = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, external.getAction());
		assertEquals("audio/*", external.getType());
		assertEquals("https://cdn.example/song.mp3", external.getDataString());

		// The images answer lists a.png, whose row shows its name and URL.
		openImages("https://img.example/a.png");
		assertNotNull(find(activity.overlayLayout, "a.png\nhttps://img.example/a.png"));
	}

	// The address bar's media button, shown once the page loads media, opens the inspector.
	@Test
	public void mediaButtonOpensTheInspector() throws Exception {
		start(PAGE);
		intercept("https://cdn.example/clip.mp4");
		TextView button = activity.currentTab.toolbarView.actionButton;
		// The action button only shows once media has been seen, so the check waits for it.
		waitFor(() -> button.isShown());
		button.performClick();
		waitFor(() -> find(activity.overlayLayout, activity.getString(R.string.media_inspector)) != null);
	}

	// An image of the inspector opens in the viewer, which shows it; back closes it.
	@Test
	public void imageViewerOpensAndCloses() throws Exception {
		java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
		// A real 4 by 4 PNG is served, so the viewer has bytes it can decode into a drawable.
		android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/a.png", exchange -> {
			exchange.sendResponseHeaders(200, png.size());
			exchange.getResponseBody().write(png.toByteArray());
			exchange.close();
		});
		server.start();
		try {
			String image = "http://127.0.0.1:" + server.getAddress().getPort() + "/a.png";
			start(PAGE);
			menu(R.string.media_inspector);
			openImages(image);
			click(activity.overlayLayout, "a.png\n" + image);
			// Tapping an image row adds the viewer directly to overlayLayout.
			assertTrue(activity.imageViewer.getParent() == activity.overlayLayout);
			android.widget.ImageView viewer = (android.widget.ImageView) activity.imageViewer;
			waitFor(() -> viewer.getDrawable() != null);
			activity.onBackPressed();
			// Back removes the viewer and clears the field, leaving the inspector rows in place.
			assertNull(activity.imageViewer);
			assertNotNull(find(activity.overlayLayout, "a.png\n" + image));
		} finally {
			server.stop(0);
		}
	}

	// Pop-ups ask; allow, deny, remember and revoke.
	@Test
	public void popupsAskAndRemember() throws Exception {
		start(PAGE);
		// With the ask row on, each pop-up shows a question first.
		setting(R.string.ask_popups);
		WebView.WebViewTransport allowed = popup();
		// Remember choice is ticked before confirming, so the host is stored.
		click(activity.rootLayout, activity.getString(R.string.remember_choice));
		// The question shows over the page in full view: a real tap reaches its button.
		WindowTouch.tap(activity, find(activity.rootLayout, activity.getString(R.string.confirm)));
		ShadowLooper.idleMainLooper();
		// Allowing puts a MonumentWebView into the transport.
		assertTrue(allowed.getWebView() instanceof MonumentWebView);
		waitFor(() -> MonumentWebView.tabPopupHosts.contains("news.example"));
		// The first permission file holds allowed hosts, each after a newline.
		assertTrue(FileUtils.readFile(BrowserSettings.getPopupPermissionFiles()[0]).contains("\nnews.example"));
		// Remembered: the next pop-up opens without asking.
		WebView.WebViewTransport again = popup();
		assertTrue(again.getWebView() instanceof MonumentWebView);

		// Another host with no stored choice is asked again.
		web().loadUrl("https://other.example/");
		WebView.WebViewTransport denied = popup();
		click(activity.rootLayout, activity.getString(R.string.cancel));
		ShadowLooper.idleMainLooper();
		// Denying still hands back a WebView, but not a MonumentWebView, and without the tick
		// nothing is stored.
		assertNotNull(denied.getWebView());
		assertFalse(denied.getWebView() instanceof MonumentWebView);
		assertFalse(MonumentWebView.blankPopupHosts.contains("other.example"));

		popup();
		click(activity.rootLayout, activity.getString(R.string.remember_choice));
		click(activity.rootLayout, activity.getString(R.string.cancel));
		// Cancelling with the tick stores the host in blankPopupHosts.
		waitFor(() -> MonumentWebView.blankPopupHosts.contains("other.example"));
		menu(R.string.popup_permission_revoke);
		// Revoke removes it from the set and from the second permission file.
		waitFor(() -> !MonumentWebView.blankPopupHosts.contains("other.example")
				&& !FileUtils.readFile(BrowserSettings.getPopupPermissionFiles()[1]).contains("other.example"));
	}

	// A pop-up's link to another app opens as a link, never the app part it names.
	@Test
	public void popupAppLinkStartsNoNamedComponent() throws Exception {
		start(PAGE);
		WebView popup = popup().getWebView();
		// An intent: URL naming a component is handled by the pop-up, returning true, and is
		// started with no component and the browsable category.
		assertTrue(shadowOf(popup).getWebViewClient().shouldOverrideUrlLoading(popup, "intent:#Intent;component=org.example/.Main;end"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertNull(intent.getComponent());
		assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
	}

	// Revoking a host's pop-up choice keeps the hosts whose names begin with it.
	@Test
	public void revokingAPopupHostKeepsLongerHosts() throws Exception {
		start(PAGE);
		File[] files = BrowserSettings.getPopupPermissionFiles();
		// Both files list news.example and news.example.org; revoking news.example must leave
		// exactly the longer host.
		FileUtils.writeFile(files[0], "\nnews.example\nnews.example.org");
		FileUtils.writeFile(files[1], "\nnews.example\nnews.example.org");
		menu(R.string.popup_permission_revoke);
		waitFor(() -> FileUtils.readFile(files[0]).equals("\nnews.example.org")
				&& FileUtils.readFile(files[1]).equals("\nnews.example.org"));
	}

	// A site asks for the location: the prompt, allow, deny.
	@Test
	public void locationPromptAllowsAndDenies() throws Exception {
		start(PAGE);
		Map<String, Boolean> answers = new HashMap<>();
		android.webkit.WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		// Without the app's location permission, sites are refused at once.
		chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.put(origin, allow));
		assertEquals(false, answers.get("https://maps.example"));

		// The settings row asks for it.
		setting(R.string.location);
		// Turning the row on requests fine location; the grant is then given by hand.
		assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		answers.clear();
		chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.put(origin, allow));
		ShadowLooper.idleMainLooper();
		// The prompt shows in the tab's container with the host name.
		assertNotNull(find(activity.currentTab.tabContainer, "maps.example"));
		click(activity.currentTab.tabContainer, activity.getString(R.string.confirm));
		assertEquals(true, answers.get("https://maps.example"));

		chrome.onGeolocationPermissionsShowPrompt("https://spy.example", (origin, allow, retain) -> answers.put(origin, allow));
		ShadowLooper.idleMainLooper();
		click(activity.currentTab.tabContainer, activity.getString(R.string.cancel));
		assertEquals(false, answers.get("https://spy.example"));

		// Both answers are kept for the session.
		answers.clear();
		chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.put(origin, allow));
		chrome.onGeolocationPermissionsShowPrompt("https://spy.example", (origin, allow, retain) -> answers.put(origin, allow));
		// This round answers from the stored choices with no prompt tapped.
		assertEquals(true, answers.get("https://maps.example"));
		assertEquals(false, answers.get("https://spy.example"));

		// With the row off, sites are refused again.
		click(activity.sidePanel, activity.getString(R.string.location));
		answers.clear();
		chrome.onGeolocationPermissionsShowPrompt("https://maps.example", (origin, allow, retain) -> answers.put(origin, allow));
		assertEquals(false, answers.get("https://maps.example"));
	}

	// A file input opens the chooser; the chosen file goes back, cancelling gives nothing.
	@Test
	public void fileInputGetsTheChosenFile() throws Exception {
		start(PAGE);
		android.webkit.WebChromeClient chrome = shadowOf(web()).getWebChromeClient();
		List<Object> results = new ArrayList<>();
		// The callback gets a Uri[] on OK or null on cancel.
		chrome.onShowFileChooser(web(), uris -> results.add(uris), null);
		ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.intent.getAction());
		Uri file = Uri.parse("content://files.example/doc.txt");
		// receiveResult delivers the result to the activity as for the chooser intent it started.
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(file));
		assertEquals(file, ((Uri[]) results.get(0))[0]);

		chrome.onShowFileChooser(web(), uris -> results.add(uris), null);
		chooser = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
		assertEquals(2, results.size());
		// Cancelling still calls the callback, with null.
		assertNull(results.get(1));
	}

	// Links installed apps handle open in them while "open with apps" is on.
	@Test
	public void opensLinksInAppsWhenOn() throws Exception {
		start(PAGE);
		// The app link rules load after start; the check waits for at least one.
		waitFor(() -> MonumentWebView.externalAppRules.size() > 0);
		String video = "https://www.youtube.com/watch?v=abc";
		// Before FlagFileTask(5) runs, a link an installed app handles stays in the WebView and
		// nothing starts.
		assertFalse(web().defaultWebViewClient.shouldOverrideUrlLoading(web(), request(video)));
		assertNull(shadowOf(activity).getNextStartedActivity());

		new FlagFileTask(5).run();
		// After it runs, the same link goes to the app package by intent.
		assertTrue(web().defaultWebViewClient.shouldOverrideUrlLoading(web(), request(video)));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals("com.google.android.youtube", intent.getPackage());
		assertEquals(video, intent.getDataString());
		// The string overload is used here; an app store details link becomes a market: URL.
		assertTrue(web().defaultWebViewClient.shouldOverrideUrlLoading(web(), "https://play.google.com/store/apps/details?id=org.example"));
		assertEquals("market://details?id=org.example", shadowOf(activity).getNextStartedActivity().getDataString());
		// Other links stay in the browser.
		assertFalse(web().defaultWebViewClient.shouldOverrideUrlLoading(web(), request("https://news.example/next")));
	}

	/* === Helpers === */

	private void start(String url) throws Exception {
		Intent intent = new Intent().putExtra("url", url);
		activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Waits until a tab exists, the page reports ready and filterRuleLines is null.
		waitFor(() -> activity.currentTab != null && MonumentWebView.pageReady && BrowserSettings.filterRuleLines == null);
	}

	private MonumentWebView web() {
		return activity.currentTab.webView;
	}

	/**
	 * Polls up to 100 times, 50 ms apart, about five seconds in all, idling the main looper after
	 * each sleep so posted work runs; the last assertTrue fails the test if the condition never
	 * held.
	 */
	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 100 && !condition.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.call());
	}

	private WebResourceResponse intercept(String url) {
		return web().defaultWebViewClient.shouldInterceptRequest(web(), request(url));
	}

	private static boolean isEmpty(WebResourceResponse response) throws Exception {
		// Empty means non-null with data whose first read returns -1; a null response, a pass, is
		// not empty.
		return response != null && response.getData().read() == -1;
	}

	/**
	 * A subframe GET with no headers and no gesture; only the URL differs between calls.
	 */
	private static WebResourceRequest request(String url) {
		return new WebResourceRequest() {
			public Uri getUrl() { return Uri.parse(url); }
			public boolean isForMainFrame() { return false; }
			public boolean isRedirect() { return false; }
			public boolean hasGesture() { return false; }
			public String getMethod() { return "GET"; }
			public Map<String, String> getRequestHeaders() { return new HashMap<>(); }
		};
	}

	/** Opens the settings panel and taps the switch with the given title. */
	private void setting(int title) throws Exception {
		// The settings button gets its listener after start, so the click waits for it.
		waitFor(() -> activity.findViewById(R.id.CONTROL_SETTINGS).hasOnClickListeners());
		activity.findViewById(R.id.CONTROL_SETTINGS).performClick();
		ShadowLooper.idleMainLooper();
		click(activity.sidePanel, activity.getString(title));
	}

	/** Opens the page menu from the address bar and taps the item. */
	private void menu(int item) throws Exception {
		// The menu items are searched under the current tab, where showMenu puts them.
		activity.currentTab.toolbarView.showMenu();
		click(activity.currentTab, activity.getString(item));
		ShadowLooper.idleMainLooper();
	}

	/** Taps the settings row of a host list and saves the text in its prompt. */
	private void editList(int row, String text) throws Exception {
		String title = activity.getString(row);
		click(activity.sidePanel, title);
		((app.layout.CustomHomeView) find(activity.overlayLayout, title).getParent()).setValue(text);
		click(activity.overlayLayout, activity.getString(R.string.save));
		// One second of main-looper time lets delayed work the save posts run.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
	}

	/** Long-presses a link or image (hit type, URL) and taps the menu item. */
	private void linkMenu(int type, String url, String item) throws Exception {
		// The hit-test result decides whether the link or the image menu is built; the context
		// menu argument is null.
		shadowOf(web()).setHitTestResult(ShadowWebView.createHitTestResult(type, url));
		web().onCreateContextMenu(null);
		click(activity.rootLayout, item);
		ShadowLooper.idleMainLooper();
	}

	/** Taps "Images" in the inspector and answers the page's image query. */
	private void openImages(String image) throws Exception {
		click(activity.overlayLayout, "Images");
		// Waits for the image script before answering it.
		waitFor(() -> String.valueOf(shadowOf(web()).getLastEvaluatedJavascript()).contains("xmntgetdwlbds"));
		// Each entry is a URL, a kind and a third field, ended by the |||eol||| marker; the answer
		// is JSON-quoted and holds the same entry twice.
		String entry = image + " image undefined |||eol||| ";
		shadowOf(web()).getLastEvaluatedJavascriptCallback().onReceiveValue("\"" + entry + entry + "\"");
	}

	/** Starts a pop-up window from the page; returns the transport the pop-up's WebView goes into. */
	private WebView.WebViewTransport popup() throws Exception {
		// Two seconds of looper time let earlier delayed work finish before the window is asked
		// for.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		WebView.WebViewTransport transport = web().new WebViewTransport();
		// The message carries the transport in obj; onCreateWindow gets isDialog false and a user
		// gesture.
		Message message = Message.obtain(new Handler(Looper.getMainLooper()));
		message.obj = transport;
		shadowOf(web()).getWebChromeClient().onCreateWindow(web(), false, true, message);
		// Twenty rounds of a 50 ms sleep and 100 ms of looper time give the prompt or the new
		// WebView time to appear.
		for (int i = 0; i < 20; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return transport;
	}

	/** An open tab other than the given ones whose page is url (any page when url is null). */
	private BrowserTab tabLoading(String url, BrowserTab... others) throws Exception {
		// The current tab is appended after openTabs, so the backward scan checks it first, then
		// the newest tabs.
		List<BrowserTab> tabs = new ArrayList<>(BrowserTab.openTabs);
		if (activity.currentTab != null) {
			tabs.add(activity.currentTab);
		}
		for (int i = tabs.size() - 1; i >= 0; i--) {
			BrowserTab tab = tabs.get(i);
			// With url null any tab that loaded data matches, as for the media player; otherwise
			// its last loaded URL must equal url.
			if (!List.of(others).contains(tab) && tab.webView != null && (url == null ? shadowOf(tab.webView).getLastLoadData() != null : url.equals(shadowOf(tab.webView).getLastLoadedUrl()))) {
				return tab;
			}
		}
		throw new AssertionError("no tab with " + url);
	}

	private static View find(View root, String text) {
		// Depth-first; the first TextView whose text equals text wins, so a later or deeper
		// duplicate is not found.
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = find(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static int count(View root, String text) {
		// Counts every exact match in the subtree, the root included.
		int n = root instanceof TextView && ((TextView) root).getText().toString().equals(text) ? 1 : 0;
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				n += count(((ViewGroup) root).getChildAt(i), text);
			}
		}
		return n;
	}

	/** Taps the view showing text, or its nearest clickable ancestor. */
	private static void click(View root, String text) {
		View view = find(root, text);
		assertNotNull(text, view);
		// Climbs parents until one has a click listener; the text view itself is clicked if it has
		// one.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		// Idles the looper so work the click posts is done before returning.
		ShadowLooper.idleMainLooper();
	}
}
