/*
 * Exercises the browser's download paths end to end under Robolectric, each starting from a
 * freshly built MainActivity. A test enters through one path (the WebView's download listener, the
 * link menu, MainActivity.startDownload, a notification action or a direct service intent). It
 * then runs DownloadService by hand with the intent the app queued, and compares the saved file
 * with the bytes a local HttpServer sent. The server logs each request's path, Range and Referer
 * into requests. The CountDownLatch gate holds "/slow" responses after their first 100,000 bytes,
 * so a test can pause, cancel or delete mid-transfer. waitFor polls by sleeping and advancing the
 * main looper.
 */
package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.layout.ComboBox;
import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.tasks.ClickHandler;
import app.tasks.FileUtils;
import app.tasks.JsBridge;
import app.tasks.StorageDialogRunnable;
import br.marcelo.monumentbrowser.downloadService.NotificationActionService;
import br.marcelo.monumentbrowser.downloadService.DownloadService;

/** The download jobs, each from MainActivity's start, against a small HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {
	/**
	 * Fixed seeds give the same bytes on every run, so files can be compared byte for byte; the
	 * different seeds make the three bodies differ from each other.
	 */
	static final byte[] SMALL = bytes(300_000, 1);
	/**
	 * At 1,500,000 bytes this is the body the engine splits into parts, and it is far past the
	 * 100,000 bytes a slow response sends before the gate.
	 */
	static final byte[] BIG = bytes(1_500_000, 2);
	/**
	 * Indexed by the digit in the segment path, so the playlist below may name only seg0 to seg2.
	 */
	static final byte[][] SEGMENTS = {bytes(40_000, 3), bytes(50_000, 4), bytes(30_000, 5)};

	HttpServer server;
	String base;
	MainActivity activity;
	View root;
	/**
	 * Recreated for each test; tearDown counts it down so that no handler thread stays blocked in
	 * send after the test ends.
	 */
	CountDownLatch gate;
	/**
	 * Synchronized because the handler runs on the server's pool threads while the test thread
	 * reads the list. Each entry reads "path range referer", where an absent header prints as
	 * "null".
	 */
	final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Returns n pseudo-random bytes from java.util.Random seeded with seed; equal arguments give
	 * equal arrays.
	 */
	static byte[] bytes(int n, long seed) {
		byte[] b = new byte[n];
		new Random(seed).nextBytes(b);
		return b;
	}

	@Before
	public void setUp() throws Exception {
		gate = new CountDownLatch(1);
		// Port 0 lets the system pick a free port, which base reads back once the server has
		// started.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		// /range/ and /slow/ honour Range, /plain/ and /slowplain/ don't; /slow* stop after 100 KB
		// until the gate opens; /named/ gives its file a name with a "%".
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			// Logged before any routing, so requests that end in a 404 are recorded too.
			requests.add(path + " " + ex.getRequestHeaders().getFirst("Range") + " " + ex.getRequestHeaders().getFirst("Referer"));
			if (path.startsWith("/hls/list.m3u8")) {
				// The playlist has a header, then one two-second EXTINF entry and relative name
				// per SEGMENTS element, then ENDLIST; for three segments it names seg0.ts, seg1.ts
				// and seg2.ts.
				StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
				for (int i = 0; i < SEGMENTS.length; i++) {
					list.append("#EXTINF:2,\nseg").append(i).append(".ts\n");
				}
				send(ex, list.append("#EXT-X-ENDLIST\n").toString().getBytes(), false, false);
			} else if (path.startsWith("/hls/seg")) {
				// "/hls/seg" is eight characters long, so charAt(8) is the segment digit:
				// "/hls/seg2.ts" gives index 2.
				send(ex, SEGMENTS[path.charAt(8) - '0'], false, false);
			} else if (path.startsWith("/missing")) {
				// A length of -1 tells HttpServer the response has no body.
				ex.sendResponseHeaders(404, -1);
				ex.close();
			} else if (path.startsWith("/page")) {
				send(ex, "<html><body>page</body></html>".getBytes(), false, false);
			} else if (path.startsWith("/named")) {
				ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"100% sure.txt\"");
				send(ex, SMALL, false, false);
			} else {
				// Paths ending in big.bin get BIG, others SMALL. Ranges are honoured only under
				// "/range" and "/slow/", with the slash so that "/slowplain" is excluded. Any path
				// starting "/slow", "/slowplain" included, stalls at the gate.
				byte[] data = path.endsWith("big.bin") ? BIG : SMALL;
				send(ex, data, path.startsWith("/range") || path.startsWith("/slow/"), path.startsWith("/slow"));
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// These lists are static and outlive a test, so they are emptied before the new activity
		// can read them.
		DownloadUtils.downloads.clear();
		Dimens.pendingActions.clear();
		if (BrowserTab.openTabs != null) {
			BrowserTab.openTabs.clear();
		}
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Removing these settings files restores the default connection count and download folder
		// that customFolderAndConnectionCountAreHonoured changes.
		new File(FileUtils.backupRootDir, "dlthreads").delete();
		new File(FileUtils.backupRootDir, "save_dl_on_custom").delete();
		root = activity.getWindow().getDecorView();
		// Lets the activity's start-up work posted to the main looper finish before the test
		// begins.
		idle(20);
	}

	@After
	public void tearDown() {
		ResumedActivities.pause();
		// The gate opens before the server stops, so handler threads waiting in send can finish
		// instead of sitting out their 20-second wait.
		gate.countDown();
		server.stop(0);
	}

	/**
	 * Writes data, or one range of it, as the response. A Range "bytes=500000-999999" on BIG gives
	 * start 500000 and end 999999, a 206 status, Content-Range "bytes 500000-999999/1500000" and a
	 * 500,000-byte body. With "bytes=500000-" the split has one element, so end stays at the last
	 * index. Without ranges the header is ignored and the whole body is sent with 200.
	 */
	void send(HttpExchange ex, byte[] data, boolean ranges, boolean slow) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		int start = 0, end = data.length - 1;
		if (ranges) {
			ex.getResponseHeaders().add("Accept-Ranges", "bytes");
		}
		if (ranges && range != null) {
			// substring(6) drops the "bytes=" prefix before the two bounds are split apart.
			String[] p = range.substring(6).split("-");
			start = Integer.parseInt(p[0]);
			if (p.length > 1) {
				end = Math.min(end, Integer.parseInt(p[1]));
			}
			ex.getResponseHeaders().add("Content-Range", "bytes " + start + "-" + end + "/" + data.length);
		}
		ex.sendResponseHeaders(ranges && range != null ? 206 : 200, end - start + 1);
		try (OutputStream out = ex.getResponseBody()) {
			// For a slow response, first is where the pause falls. SMALL from 0 gives first
			// 100,000, so 100,000 bytes go out, then 200,000 after the gate. A range starting at
			// 250,000 gives first 300,000, so the whole range goes out with no wait.
			int first = slow ? Math.min(end + 1, start + 100_000) : end + 1;
			out.write(data, start, first - start);
			out.flush();
			if (first <= end) {
				// The await result is ignored: after 20 seconds the rest is written even if the
				// gate never opened.
				gate.await(20, TimeUnit.SECONDS);
				out.write(data, first, end + 1 - first);
			}
		} catch (Exception ignored) {
		}
	}

	static void idle(int rounds) throws InterruptedException {
		// The condition never holds, so this runs all rounds: each sleeps 50 ms and advances the
		// main looper by 100 ms.
		waitFor(() -> false, rounds);
	}

	/**
	 * Returns the last check, so callers assert on it. rounds bounds the real time at about 50 ms
	 * each; 200 rounds is about ten seconds.
	 */
	static boolean waitFor(BooleanSupplier cond, int rounds) throws InterruptedException {
		for (int i = 0; i < rounds && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		}
		return cond.getAsBoolean();
	}

	/** The last view on screen (visible up to the given root) that shows the text. */
	static View find(View view, String text) {
		// A hidden view hides its whole subtree, so views inside a hidden parent are never matched
		// from an outer root.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		// contentEquals compares character content, so styled text matches the plain string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Children are scanned from last to first, so the most recently added view, the one
			// drawn on top, wins.
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the view showing the text (or its first clickable parent) once it is on screen. */
	void click(View in, String text) throws InterruptedException {
		// Prints the view tree before the assertion fails, to show what was on screen instead.
		if (!waitFor(() -> find(in, text) != null, 200)) {
			dump(in, "");
		}
		assertTrue("no " + text, find(in, text) != null);
		View v = find(in, text);
		// Text labels usually sit inside a clickable row or button, so the walk climbs to the
		// first parent with a click listener.
		while (!v.hasOnClickListeners()) {
			v = (View) v.getParent();
		}
		v.performClick();
		// Lets the work the click posted run before the next step.
		idle(8);
	}

	static void dump(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + " v=" + view.getVisibility() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				dump(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}

	/** The last popup put into rootLayout (the home pane, hidden while a tab shows). */
	View newestPopup() {
		// The last child is the one added most recently.
		return activity.rootLayout.getChildAt(activity.rootLayout.getChildCount() - 1);
	}

	/** Fills the name dialog's field and saves it. */
	void saveAs(String name) throws InterruptedException {
		// Waits for the name dialog's Save button; a null name keeps the name the dialog proposes.
		assertTrue(waitFor(() -> find(root, activity.getString(R.string.save)) != null, 100));
		if (name != null) {
			field(root).setText(name);
		}
		click(root, activity.getString(R.string.save));
	}

	/**
	 * Same visibility rule and last-to-first order as find, so it returns the topmost visible text
	 * field.
	 */
	static EditText field(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = ((ViewGroup) view).getChildCount() - 1; i >= 0; i--) {
				EditText found = field(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Runs the download service with the next intent the app started for it. */
	Intent runService() throws InterruptedException {
		// peek leaves the intent in the queue while waiting; getNextStartedService then takes it.
		// Robolectric only records started services, so the test builds DownloadService and
		// delivers the intent itself.
		assertTrue("no service started", waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null, 200));
		Intent intent = shadowOf(activity.getApplication()).getNextStartedService();
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		return intent;
	}

	void assertDownloaded(File file, byte[] data) throws Exception {
		// Waits until the file has the expected length and the shared download list is empty, up
		// to 300 rounds; the message shows the file and its length on failure.
		assertTrue(file + " " + file.length(), waitFor(() -> file.length() == data.length && DownloadUtils.downloads.isEmpty(), 300));
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
	}

	/** Opens the downloads panel and lays its list out, as a frame would. */
	RecyclerView openPanel() {
		activity.openDownloads(null);
		return activity.downloadsList;
	}

	static boolean laidOut(RecyclerView list, int children) {
		// Measuring and laying out at a fixed 1080 by 1920 makes the RecyclerView create its rows
		// now, so the child count can be checked.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1920);
		return list.getChildCount() == children;
	}

	MonumentWebView openPage() throws InterruptedException {
		// A page in its own tab gives a WebView with a download listener and a page URL that later
		// requests send as Referer.
		MainActivity.openUrlInNewTab(activity, base + "/page", BrowserTab.currentTimestamp());
		idle(10);
		return activity.currentTab.webView;
	}

	DownloadState startDownload(String path, String name) throws InterruptedException {
		// Goes through the name dialog with the proposed name and runs the service. get(0) is only
		// the new download when the list was empty, so callers clear it or first let
		// assertDownloaded wait for it to empty.
		MainActivity.startDownload(activity, name, base + path, null, null, base + "/page", 64);
		saveAs(null);
		runService();
		assertTrue(waitFor(() -> !DownloadUtils.downloads.isEmpty(), 100));
		return DownloadUtils.downloads.get(0);
	}

	/** What another app reads through the URI the intent hands it: a content:// URI it may read. */
	byte[] handedBytes(Intent intent) throws IOException {
		// Checks the file is handed over as a content URI with read permission rather than as a
		// file path.
		assertEquals("content", intent.getData().getScheme());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Left open: Robolectric's close of the descriptor needs java.io opened to it, which this build doesn't.
		return activity.getContentResolver().openInputStream(intent.getData()).readAllBytes();
	}

	List<Notification> notifications() {
		// The shadow notification manager keeps every notification posted, so the tests can read
		// their channel, progress and actions.
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}

	@Test
	public void pageFileAndLinkMenuAreDownloadedAfterTheNameDialog() throws Exception {
		MonumentWebView webView = openPage();
		DownloadListener listener = shadowOf(webView).getDownloadListener();
		// "/plain/" ignores Range, so this download goes through as one whole response; the name
		// comes from the Content-Disposition header.
		listener.onDownloadStart(base + "/plain/a.bin", "agent", "attachment; filename=\"a.bin\"", "application/octet-stream", SMALL.length);
		saveAs(null);
		runService();
		File a = new File(activity.getDownloadDir(), "a.bin");
		assertDownloaded(a, SMALL);
		// The page is sent as Referer.
		assertTrue(requests.toString(), requests.contains("/plain/a.bin null " + base + "/page"));

		// The link menu's "Download link" with a name that exists: the file is kept, the new one
		// gets "(1)".
		// (MonumentWebView.onCreateContextMenu opens this menu; Robolectric's WebView has no handler
		// for its requestFocusNodeHref message.)
		WebView.HitTestResult hit = org.robolectric.shadows.ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, base + "/range/a.bin");
		// Opens the link menu directly for a "/range/" link, which the server serves with range
		// support.
		new app.tasks.TabPopup().showLinkMenu(base + "/range/a.bin", null, activity.currentTab, activity, hit, webView.getUrl());
		// (The menu goes into rootLayout, the home pane, which is hidden while a tab shows.)
		click(newestPopup(), "Download link");
		// Asking for the existing name a.bin is what forces the "(1)" suffix checked below.
		saveAs("a.bin");
		runService();
		assertDownloaded(new File(activity.getDownloadDir(), "a(1).bin"), SMALL);
		// The earlier file must be untouched by the second download.
		assertArrayEquals(SMALL, Files.readAllBytes(a.toPath()));
	}

	@Test
	public void systemDownloadManagerRowEnqueuesTheRequestWithItsHeaders() throws Exception {
		MonumentWebView webView = openPage();
		// A cookie set for the server's origin must appear among the request headers handed to the
		// system download manager.
		android.webkit.CookieManager.getInstance().setCookie(base, "k=v");
		shadowOf(webView).getDownloadListener().onDownloadStart(base + "/plain/a.bin", "agent", "attachment; filename=\"a.bin\"", "application/octet-stream", SMALL.length);
		click(root, activity.getString(R.string.system_download));
		org.robolectric.shadows.ShadowDownloadManager manager = shadowOf((android.app.DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
		assertEquals(1, manager.getRequestCount());
		org.robolectric.shadows.ShadowDownloadManager.ShadowRequest request = shadowOf(manager.getRequest(0));
		assertEquals(Uri.parse(base + "/plain/a.bin"), request.getUri());
		assertEquals("a.bin", request.getTitle().toString());
		assertTrue(request.getDestination().getPath().endsWith("/Download/Orion/a.bin"));
		assertTrue(request.getRequestHeaders().toString(), request.getRequestHeaders().containsAll(List.of(
				android.util.Pair.create("User-Agent", "agent"), android.util.Pair.create("Cookie", "k=v"))));
		// Choosing the row closes the dialog that offered it.
		assertTrue(find(root, activity.getString(R.string.system_download)) == null);
	}

	@Test
	public void engineSplitsIntoPartsShowsProgressPausesAndResumes() throws Exception {
		// A "/slow/" path honours Range and stalls each response after 100,000 bytes, so the
		// download is mid-way when it is paused.
		DownloadState state = startDownload("/slow/big.bin", "big.bin");
		// Progress in the notification, channel mb_dl.
		assertTrue(waitFor(() -> notifications().stream().anyMatch(n -> "mb_dl".equals(n.getChannelId())
				&& n.extras.getInt(Notification.EXTRA_PROGRESS_MAX) == BIG.length && n.extras.getInt(Notification.EXTRA_PROGRESS) > 0), 200));
		click(state.buttonsLayout, activity.getString(R.string.pause));
		// The gate opens only after the pause, so the stalled connections finish writing before
		// the resumed download starts.
		gate.countDown();
		click(state.buttonsLayout, activity.getString(R.string.resume));
		// Resume queues a new service intent, which is run here by hand.
		runService();
		assertDownloaded(new File(activity.getDownloadDir(), "big.bin"), BIG);
		// Three parts (the default), each asked for its own range.
		long parts = requests.stream().filter(r -> r.matches("/slow/big.bin bytes=\\d+-\\d+ .*")).map(r -> r.split(" ")[1].split("-")[1]).distinct().count();
		assertEquals(3, parts);
		// The completion notification is told apart from the progress ones by its title.
		assertTrue(notifications().stream().anyMatch(n -> activity.getString(R.string.downloading_complete).equals(n.extras.getString(Notification.EXTRA_TITLE))));
	}

	@Test
	public void withoutRangeTheStoppedDownloadRestartsAndRemoveCancelsIt() throws Exception {
		// "/slowplain/" stalls but ignores Range, so once paused the row offers a restart rather
		// than a resume.
		DownloadState state = startDownload("/slowplain/s.bin", "s.bin");
		// The download's own Content file having bytes shows the transfer is under way before it
		// is paused.
		assertTrue(waitFor(() -> state.downloadDir != null && new File(state.downloadDir, "Content").length() > 0, 100));
		click(state.buttonsLayout, activity.getString(R.string.pause));
		gate.countDown();
		click(state.buttonsLayout, activity.getString(R.string.restart));
		runService();
		assertDownloaded(new File(activity.getDownloadDir(), "s.bin"), SMALL);

		// Remove while it runs: stopped, taken off the list, no file.
		gate = new CountDownLatch(1);
		DownloadState second = startDownload("/slowplain/t.bin", "t.bin");
		assertTrue(waitFor(() -> second.downloadDir != null && new File(second.downloadDir, "Content").length() > 0, 100));
		click(second.buttonsLayout, activity.getString(R.string.remove));
		gate.countDown();
		assertTrue(waitFor(() -> second.container.getVisibility() == View.GONE, 100));
		idle(20);
		assertFalse(DownloadUtils.downloads.contains(second));
		assertFalse(new File(activity.getDownloadDir(), "t.bin").exists());
	}

	@Test
	public void hlsStreamIsJoinedFromItsSegments() throws Exception {
		MonumentWebView webView = openPage();
		// An HLS playlist by its MIME type, with a length of 0.
		shadowOf(webView).getDownloadListener().onDownloadStart(base + "/hls/list.m3u8", "agent", null, "application/vnd.apple.mpegurl", 0);
		saveAs("stream.ts");
		Intent intent = runService();
		// The service intent's action marks the playlist job, and its dlfile extra names the
		// joined output file.
		assertEquals(".m3u8", intent.getAction());
		ByteArrayOutputStream joined = new ByteArrayOutputStream();
		for (byte[] segment : SEGMENTS) {
			joined.write(segment);
		}
		assertDownloaded(new File(intent.getStringExtra("dlfile")), joined.toByteArray());
	}

	@Test
	public void blobIsSavedThroughThePageBridge() throws Exception {
		MonumentWebView webView = openPage();
		// A blob URL cannot be fetched by the service; after the name dialog the app evaluates a
		// script in the page, which this test stands in for.
		shadowOf(webView).getDownloadListener().onDownloadStart("blob:" + base + "/b1", "agent", null, "application/pdf", 6);
		saveAs("doc.pdf");
		String script = shadowOf(webView).getLastEvaluatedJavascript();
		assertTrue(script.contains("blob:" + base + "/b1"));
		// Extracts the quoted argument the script passes to XMNT_REQUEST_FNAME, so the bridge gets
		// what the page would send.
		Matcher m = Pattern.compile("XMNT_REQUEST_FNAME\\('([^']*)'\\)").matcher(script);
		assertTrue(m.find());
		// What the page's script does with the bytes it read.
		JsBridge bridge = (JsBridge) shadowOf(webView).getJavascriptInterface("MXAndroid");
		// The bridge calls come in the page script's order: ask for the name, open it, write the
		// bytes, close.
		String name = bridge.XMNT_REQUEST_FNAME(m.group(1));
		bridge.XMNT_REQWRITE(name);
		bridge.XMNT_REQWRITE_B(new byte[] {1, 2, 3, 4, 5, 6});
		bridge.XMNT_REQWRITE_CLOSE();
		// The blob's bytes land in the app's files folder under the chosen name.
		assertArrayEquals(new byte[] {1, 2, 3, 4, 5, 6}, Files.readAllBytes(new File(activity.getFilesFolder(), "doc.pdf").toPath()));
	}

	@Test
	public void rangeProbeReadsWholeBlocksFromShortReads() throws Exception {
		// The first response's stream hands its bytes over 1000 at a time, as a network stream may.
		InputStream first = new FilterInputStream(new ByteArrayInputStream(SMALL)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				return super.read(b, off, Math.min(len, 1000));
			}
		};
		// "/plain/" ignores Range, so the probe must report no range support when fed this
		// short-reading stream as the first response.
		assertFalse(FileUtils.probeRange(first, base + "/plain/a.bin", null, null).getRangeSuppported());
	}

	@Test
	public void activeDownloadRowCancelsEditsOpensAndDismisses() throws Exception {
		// "/slow/r.bin" honours Range and stalls at 100,000 of its 300,000 bytes, leaving the row
		// active while its menu is used.
		DownloadState state = startDownload("/slow/r.bin", "r.bin");
		RecyclerView list = openPanel();
		// The row must be laid out and shown before its long-press menu can be used.
		assertTrue(waitFor(() -> laidOut(list, 1) && state.container.isShown(), 100));
		// Edit URL: the new source is kept in the download's folder.
		state.container.performLongClick();
		click(root, activity.getString(R.string.edit) + " URL");
		field(root).setText(base + "/slow/r2.bin");
		click(root, activity.getString(R.string.save));
		// The edited source is written to the URL file in the download's own folder.
		assertEquals(base + "/slow/r2.bin", FileUtils.readFile(new File(state.downloadDir, "URL")));
		// Cancel stops it; cancel all reaches the service, which stops every download.
		state.container.performLongClick();
		click(root, activity.getString(R.string.cancelar));
		assertTrue(state.cancelFlag.cancelled);
		// Reset so the next assertion shows that cancel all set the flag again.
		state.cancelFlag.cancelled = false;
		state.container.performLongClick();
		click(root, activity.getString(R.string.cancelar_all));
		// Cancel all leaves the row and starts the service with a STOP_ALL action.
		assertEquals("STOP_ALL", runService().getAction());
		assertTrue(state.cancelFlag.cancelled);
		gate.countDown();
		click(state.buttonsLayout, activity.getString(R.string.resume));
		runService();
		assertDownloaded(new File(activity.getDownloadDir(), "r.bin"), SMALL);
		// Open the finished file with another app, then dismiss the row.
		idle(5);
		// A click on the finished row opens the file in another app.
		state.container.performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertArrayEquals(SMALL, handedBytes(view));
		click(state.buttonsLayout, activity.getString(R.string.remove));
		assertTrue(waitFor(() -> state.container.getVisibility() == View.GONE, 100));
	}

	@Test
	public void downloadsPanelListsOpensRenamesAndDeletes() throws Exception {
		File dir = activity.getDownloadDir();
		File old = new File(dir, "old.txt");
		File recent = new File(dir, "recent.txt");
		Files.write(old.toPath(), "old".getBytes());
		Files.write(recent.toPath(), "new".getBytes());
		// Set three days back, at 86,400,000 ms a day, so the two files sort in a known order.
		old.setLastModified(System.currentTimeMillis() - 86_400_000L * 3);
		RecyclerView list = openPanel();
		// Three rows: the header and one per file.
		assertTrue(waitFor(() -> laidOut(list, 3), 100));
		// Header first, then newest first.
		assertNotNull(find(list.getChildAt(0), activity.getString(R.string.downloads)));
		assertNotNull(find(list.getChildAt(1), "recent.txt"));
		assertNotNull(find(list.getChildAt(2), "old.txt"));
		// Open with another app.
		list.getChildAt(1).performClick();
		assertArrayEquals("new".getBytes(), handedBytes(shadowOf(activity).getNextStartedActivity()));
		// Rename.
		list.getChildAt(1).performLongClick();
		click(root, activity.getString(R.string.rename));
		field(root).setText("renamed.txt");
		click(root, activity.getString(R.string.save));
		assertTrue(new File(dir, "renamed.txt").exists());
		assertFalse(recent.exists());
		// Delete one.
		list.getChildAt(2).performLongClick();
		click(root, activity.getString(R.string.remove));
		// The deletion may happen off the main thread, so the test waits for the file to vanish.
		assertTrue(waitFor(() -> !old.exists(), 100));
		// Delete all, in the panel opened again (the header's delete button, then confirm).
		activity.onBackPressed();
		RecyclerView again = openPanel();
		assertTrue(waitFor(() -> laidOut(again, 2), 100));
		click(again.getChildAt(0), "\ue872");
		click(newestPopup(), activity.getString(R.string.confirm));
		// Counts regular files only, so subfolders in the downloads folder don't count.
		assertTrue(waitFor(() -> dir.listFiles(File::isFile).length == 0, 100));
	}

	@Test
	public void customFolderAndConnectionCountAreHonoured() throws Exception {
		// Connections: the settings panel's combo box.
		activity.openSettings();
		idle(10);
		// "3" is the connection count the combo box shows by default; the walk climbs from its
		// label to the ComboBox.
		View threads = find(root, "3");
		while (!(threads instanceof ComboBox)) {
			threads = (View) threads.getParent();
		}
		threads.performClick();
		// Picking 4 writes it to the dlthreads file that setUp deletes.
		click(root, "4");
		assertEquals("4", FileUtils.readFile(new File(FileUtils.backupRootDir, "dlthreads")));
		activity.onBackPressed();
		// Custom folder: pick the first storage, then save.
		CustomHomeView folder = new CustomHomeView(activity);
		CustomHomeView home = new CustomHomeView(activity);
		home.setValue(BrowserSettings.homePage);
		new StorageDialogRunnable(activity, folder, 0).run();
		// The first external files folder is where the test expects the "Orion" subfolder of
		// downloads to go.
		File custom = new File(activity.getExternalFilesDirs(null)[0].getPath());
		click(newestPopup(), "Storage 1");
		// The click handler saves the home and folder values together, which turns on saving
		// downloads to the custom folder.
		new ClickHandler(home, folder, home, activity).onClick(null);
		assertTrue(BrowserSettings.isSaveDownloadsOnCustom());

		startDownload("/range/big.bin", "c.bin");
		assertDownloaded(new File(custom, "Orion/c.bin"), BIG);
		long parts = requests.stream().filter(r -> r.matches("/range/big.bin bytes=\\d+-\\d+ .*")).count();
		// "/range/" never stalls, so each part asks for its range once: four requests for four
		// connections.
		assertEquals(4, parts);
	}

	@Test
	public void serverNameWithAPercentSignIsKept() throws Exception {
		// The service's "autorename" extra lets the server's name replace the one asked for.
		Intent intent = new Intent(activity, DownloadService.class).setAction("SAVE_HISTORY").putExtra("url", base + "/named/x.bin")
				.putExtra("autorename", true).putExtra("dlfile", new File(activity.getDownloadDir(), "x.bin").getPath());
		Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
		// The "%" in the server's Content-Disposition name must survive into the saved file's
		// name.
		assertDownloaded(new File(activity.getDownloadDir(), "100% sure.txt"), SMALL);
	}

	@Test
	public void downloadWhoseFolderIsGoneFailsAndKeepsItsData() throws Exception {
		DownloadState state = startDownload("/slowplain/g.bin", "g.bin");
		assertTrue(waitFor(() -> state.downloadDir != null && new File(state.downloadDir, "Content").length() > 0, 100));
		// The target folder is removed while the transfer is held at the gate; the gate then opens
		// so the rest arrives.
		FileUtils.deleteRecursively(activity.getDownloadDir());
		gate.countDown();
		assertTrue(waitFor(() -> activity.getString(R.string.downloading_error).contentEquals(state.statusView.getText()), 100));
		// The full body stays in the download's own folder even though moving it to the target
		// failed.
		assertEquals(SMALL.length, new File(state.downloadDir, "Content").length());
	}

	@Test
	public void storageDialogSkipsAnUnavailableVolume() throws Exception {
		// The external storage state is unknown, and the dialog must still list the internal
		// storage.
		ShadowEnvironment.setExternalStorageState("unknown");
		activity.openSettings();
		idle(10);
		click(root, activity.getString(R.string.custom_download_folder));
		assertNotNull(find(newestPopup(), "Internal "));
	}

	@Test
	public void failedAndStoppedDownloadsOfferTheirButtons() throws Exception {
		// A server error: the row says so and offers a restart; the folder keeps an error marker.
		DownloadState state = startDownload("/missing/x.bin", "x.bin");
		// On failure the row's title turns into the restart action.
		assertTrue(waitFor(() -> activity.getString(R.string.restart).contentEquals(state.primaryRow.titleView.getText()), 100));
		assertEquals(activity.getString(R.string.downloading_error), state.statusView.getText().toString());
		assertTrue(new File(state.downloadDir, "error").exists());
		assertFalse(new File(activity.getDownloadDir(), "x.bin").exists());

		// The notification's pause action stops a running download, which can then resume.
		DownloadUtils.downloads.clear();
		DownloadState running = startDownload("/slow/p.bin", "p.bin");
		assertTrue(waitFor(() -> running.downloadDir != null && new File(running.downloadDir, "Content").length() > 0, 100));
		// The same pause intent the notification's action would send, naming the download by its
		// folder.
		Intent pause = new Intent(activity, NotificationActionService.class).setAction("pause").putExtra("dlfolder", running.downloadDir.getPath());
		Robolectric.buildService(NotificationActionService.class, pause).create().startCommand(0, 1);
		gate.countDown();
		click(running.buttonsLayout, activity.getString(R.string.resume));
		runService();
		assertDownloaded(new File(activity.getDownloadDir(), "p.bin"), SMALL);
	}

	@Test
	public void eachNotificationPausesItsOwnDownload() throws Exception {
		DownloadState first = startDownload("/slow/big.bin", "f.bin");
		// A pause intent shows the first download's notification is set up before the second
		// starts.
		assertTrue(waitFor(() -> first.pauseIntent != null, 200));
		// The row list is emptied so that the second starts at once rather than waiting in the queue.
		DownloadUtils.downloads.clear();
		DownloadState second = startDownload("/slow/big.bin", "g.bin");
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(waitFor(() -> shadowOf(nm).getNotification(second.notificationId) != null
				&& shadowOf(nm).getNotification(second.notificationId).actions != null, 200));
		// The second download's pause button, as the notification shade sends it.
		shadowOf(nm).getNotification(second.notificationId).actions[0].actionIntent.send();
		Robolectric.buildService(NotificationActionService.class, shadowOf(activity.getApplication()).getNextStartedService()).create().startCommand(0, 1);
		// Only the second download's flag is checked, showing the action reached the download
		// whose notification sent it.
		assertTrue(second.cancelFlag.cancelled);
	}

}
