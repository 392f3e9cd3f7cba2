/*
 * Robolectric tests drive MainActivity through its home page speed dial, bookmarks grid, history
 * panel and saved pages by tapping views found by their text. They then check files on disk, the
 * web view's last loaded URL, the clipboard or pinned shortcuts. Each test calls start(), which
 * builds a fresh activity and waits until the static FileUtils folders point into that activity's
 * own files directory. Background work is awaited by polling with waitFor or by a fixed settle,
 * both of which sleep and advance the main looper in small rounds.
 */
package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.DragEventBuilder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.layout.Dimens;
import app.layout.TouchLabelLayout;
import app.tasks.DownloadDirs;
import app.tasks.FileUtils;
import app.tasks.ZoomResetTask;
import kotlin.jvm.internal.Ref;

/** The home page, speed dial, bookmarks, history and saved pages, each from MainActivity's start. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Replaced by each start(); every helper reads the activity through this field, so helpers
	 * must run after start().
	 */
	private MainActivity activity;

	@After
	public void pauseResumed() {
		// Pauses whatever ResumedActivities holds once a test ends, so a later test begins without
		// it.
		ResumedActivities.pause();
	}

	@Before
	public void reset() throws Exception {
		// These fields are static and outlive a single test, so they are reset here to give every
		// test the same starting values whatever ran before it.
		BrowserTab.openTabs = new ArrayList<>();
		Dimens.pendingActions.clear();
		DownloadDirs.names.clear();
		BrowserSettings.BookmarkCache.titles.clear();
		// A fixed home page keeps URLs in the tests stable.
		BrowserSettings.homePage = "https://yandex.com";
		// No first-run policy dialog in the way.
		new File(RuntimeEnvironment.getApplication().getFilesDir(), "exempt_first_run_1").createNewFile();
	}

	@Test
	public void homePageShowsDefaultTilesAndSearchBoxOpensTypedText() {
		// start() leaves a tab open; home() sends it to the strip, which makes the home view
		// visible.
		start();
		home();
		assertEquals(View.VISIBLE, activity.homeView.getVisibility());
		List<String> titles = new ArrayList<>();
		for (PageView tile : tiles()) {
			titles.add(tile.getText());
		}
		// The fresh speed dial holds exactly these four default tiles, in this order.
		assertEquals(List.of("DuckDuckGo", "Google", "Wikipedia", "YouTube"), titles);

		tile("Wikipedia").performClick();
		assertEquals("https://www.wikipedia.org", loaded(activity.currentTab));
		assertEquals(View.GONE, activity.homeView.getVisibility());

		home();
		EditText box = activity.findViewById(R.id.HOME_SEARCH_BOX);
		int tabs = BrowserTab.openTabs.size();
		// home() left no current tab, so an empty query with GO must neither open a tab nor add
		// one to openTabs.
		box.setText("");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertNull(activity.currentTab);
		assertEquals(tabs, BrowserTab.openTabs.size());
		box.setText("example.org");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		assertEquals("http://example.org", loaded(activity.currentTab));
		// The box is emptied after a submitted query.
		assertEquals("", box.getText().toString());
		home();
		box.setText("cats and dogs");
		box.onEditorAction(EditorInfo.IME_ACTION_GO);
		// Text that is not an address goes to the search engine, with spaces turned into '+':
		// "cats and dogs" becomes "cats+and+dogs" after SearchEngine.url.
		assertEquals(BrowserSettings.SearchEngine.url + "cats+and+dogs", loaded(activity.currentTab));
	}

	@Test
	public void tileMenuOpensCardEditsCopiesPinsAndRemoves() {
		start();
		home();
		// A long press opens the tile's menu, whose rows click() then taps by their text.
		tile("Google").performLongClick();
		click("Copy link");
		ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
		assertEquals("https://www.google.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

		tile("Google").performLongClick();
		click("Edit");
		// all() walks children in order, so the card's fields are the last two found: title, then
		// URL.
		List<EditText> fields = all(activity.overlayLayout, EditText.class);
		fields.get(fields.size() - 2).setText("Search");
		fields.get(fields.size() - 1).setText("https://search.example");
		click("Save");
		PageView edited = tile("Search");
		// The tile's files are written in the background, so the test polls mainFile until it
		// holds the new URL.
		waitFor(() -> "https://search.example".equals(FileUtils.readFile(edited.mainFile)));
		assertEquals("Search", FileUtils.readFile(edited.labelFile));
		edited.performClick();
		assertEquals("https://search.example", loaded(activity.currentTab));

		home();
		tile("Wikipedia").performLongClick();
		click("Create shortcut");
		click("Save");
		// Create shortcut then Save pins exactly one shortcut, whose intent targets
		// ReceiveURLActivity with the tile URL as its data.
		List<ShortcutInfo> pinned = activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
		assertEquals(1, pinned.size());
		Intent intent = pinned.get(0).getIntent();
		assertEquals(ReceiveURLActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("https://www.wikipedia.org", intent.getDataString());
		// Building ReceiveURLActivity with that intent must start MainActivity with the URL in its
		// "url" extra.
		Robolectric.buildActivity(ReceiveURLActivity.class, intent).setup();
		Intent forwarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals("https://www.wikipedia.org", forwarded.getStringExtra("url"));

		tile("YouTube").performLongClick();
		click("Open in popup");
		// The popup tab appears asynchronously, so the test waits for currentTab before reading
		// it.
		waitFor(() -> activity.currentTab != null);
		assertEquals("https://m.youtube.com", loaded(activity.currentTab));
		// A popup tab carries its tabControls as one of its own children.
		assertTrue(activity.currentTab.indexOfChild(activity.currentTab.tabControls) >= 0);

		home();
		// The folder is read before removal, because the tile view itself goes away afterwards.
		File duck = tile("DuckDuckGo").profileDir;
		tile("DuckDuckGo").performLongClick();
		click("Remove");
		// Removal must take the folder out of the adapter's list and delete it from disk, both of
		// which may lag the click.
		waitFor(() -> !activity.speedDial.adapter.folders.contains(duck) && !duck.exists());
		assertFalse(duck.exists());
		assertFalse(activity.speedDial.adapter.folders.contains(duck));
	}

	@Test
	public void pageJoinsSpeedDialBecomesNewTabPageAndDefaultsComeBack() {
		start();
		BrowserTab tab = activity.currentTab;
		tab.navigate("https://example.org/news");
		menu(tab, "Add to home page");
		// An added page becomes a folder named with its host and an underscore prefix, holding the
		// full URL in its URL file.
		waitFor(() -> speedDial("example.org") != null);
		File folder = speedDial("example.org");
		assertEquals("https://example.org/news", FileUtils.readFile(new File(folder, "URL")));
		assertTrue(activity.speedDial.adapter.folders.contains(folder));

		menu(tab, "Use as new tab page");
		// The new tab page setting is stored as the URL inside getCustomHomeFile().
		assertEquals("https://example.org/news", FileUtils.readFile(activity.getCustomHomeFile()));
		tab.navigate("https://example.org/other");
		tab.toolbarView.performAction(4);
		assertEquals("https://example.org/news", loaded(tab));

		// Deleting a default tile's folder lets the test check that a restore brings it back.
		FileUtils.deleteRecursively(new File(FileUtils.cookiesDir, "duckduckgo.com_1"));
		dataPanelClick("Restore default speed dial");
		// The session names the tab, whose page never finished here: no URL file, so no tab comes back.
		activity.sessionFile().delete();
		start();
		// After a restart, the restored default is listed again and the user's own added tile is
		// kept.
		assertTrue(activity.speedDial.adapter.folders.contains(new File(FileUtils.cookiesDir, "duckduckgo.com_1")));
		assertTrue(activity.speedDial.adapter.folders.contains(folder));
	}

	@Test
	public void bookmarksStarGridFoldersRenameAndDelete() {
		start();
		BrowserTab tab = activity.currentTab;
		AddressBarView bar = tab.toolbarView;
		tab.navigate("https://example.org/one");
		bar.bookmarkButton.performClick();
		assertEquals("\uE866", bar.bookmarkButton.getText().toString());
		// Bookmarks are written in the background; BookmarkCache.titles is where the test sees the
		// URL arrive.
		waitFor(() -> BrowserSettings.BookmarkCache.titles.contains("https://example.org/one"));
		tab.navigate("https://example.org/two");
		// The star is refreshed only on page finish, so finishLoad is needed before reading the
		// glyph for the new page.
		finishLoad(tab);
		assertEquals("\uE867", bar.bookmarkButton.getText().toString());
		menu(tab, "Add to bookmarks");
		waitFor(() -> BrowserSettings.BookmarkCache.titles.size() == 2);
		tab.navigate("https://example.org/one");
		finishLoad(tab);
		assertEquals("\uE866", bar.bookmarkButton.getText().toString());

		activity.openBookmarks();
		waitFor(() -> rows().size() == 2);
		// A bookmark without a title is shown by its URL, and the two rows come in this order.
		assertEquals(List.of("https://example.org/one", "https://example.org/two"), names());

		click("New folder");
		// The slash is dropped from the folder name: "Read/ing" becomes the folder "Reading" under
		// iconsDir.
		prompt("Read/ing");
		waitFor(() -> names().contains("Reading"));
		File reading = new File(FileUtils.iconsDir, "Reading");
		assertTrue(reading.isDirectory());
		row("Reading").performClick();
		// Inside an empty folder the only row is "...", which leads back up.
		waitFor(() -> names().equals(List.of("...")));
		click("New folder");
		prompt("Later");
		waitFor(() -> names().contains("Later"));
		assertTrue(new File(reading, "Later").isDirectory());
		row("...").performClick();
		// Back at the top there are three rows: the two links and the folder.
		waitFor(() -> names().size() == 3);

		row("Reading").performLongClick();
		click("Edit");
		prompt("Kept");
		// Renaming a folder moves its subfolders with it: Reading/Later becomes Kept/Later.
		assertTrue(new File(FileUtils.iconsDir, "Kept/Later").isDirectory());

		row("https://example.org/two").performLongClick();
		click("Edit");
		// In the bookmark card the title is the second-to-last field.
		List<EditText> fields = all(activity.overlayLayout, EditText.class);
		fields.get(fields.size() - 2).setText("Two");
		click("Save");
		waitFor(() -> names().contains("Two"));
		row("https://example.org/one").performLongClick();
		// A link is removed without a prompt, while a folder needs Confirm as well.
		click("Remove");
		row("Kept").performLongClick();
		click("Remove");
		click("Confirm");
		waitFor(() -> names().equals(List.of("Two")));
		assertEquals(List.of("Two"), names());
		File[] left = FileUtils.iconsDir.listFiles();
		assertEquals(1, left.length);
		// A bookmark file holds its title, a newline, then its URL.
		assertEquals("Two\nhttps://example.org/two", FileUtils.readFile(left[0]));

		row("Two").performClick();
		assertEquals("https://example.org/two", loaded(activity.currentTab));
		// Opening a bookmark loads it in the current tab and closes the panel.
		assertNull(activity.panelView);
	}

	@Test
	public void bookmarkFolderDroppedOnALinkStaysInTheList() {
		start();
		FileUtils.writeFile(new File(FileUtils.iconsDir, "one"), "One\nhttps://example.org/one");
		new File(FileUtils.iconsDir, "Reading").mkdirs();
		activity.openBookmarks();
		waitFor(() -> rows().size() == 2);
		// Long press on the folder's drag handle, then drop it on the link's row.
		row("Reading").actionLabel.performLongClick();
		// Tile positions are valid only after layout, so the test waits for a nonzero width.
		waitFor(() -> row("One").getWidth() > 0);
		FileGridView.FileTile link = row("One");
		// The drop lands on the centre of the link row's bounds.
		activity.fileGrid.onDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
				.setX(link.getX() + link.getWidth() / 2f).setY(link.getY() + link.getHeight() / 2f).build());
		activity.fileGrid.onDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
		settle();
		// The list of names is the failure message, showing what the grid held.
		assertTrue(names().toString(), names().contains("Reading"));
	}

	@Test
	public void historyRecordsVisitsListsOpensRemovesAndClears() {
		start();
		BrowserTab tab = activity.currentTab;
		// Across these visits example.org gets three (/a, /c, /a again), example.com one, and
		// about:blank none.
		visit(tab, "https://example.org/a");
		visit(tab, "https://example.com/b");
		visit(tab, "https://example.org/c");
		visit(tab, "https://example.org/a");
		visit(tab, "about:blank");
		waitFor(() -> FileUtils.readFile(new File(FileUtils.historyDir, "example.org")).contains("/c\n"));
		String org = FileUtils.readFile(new File(FileUtils.historyDir, "example.org"));
		// Entries are separated by blank lines; the repeated /a adds no third entry, so
		// example.org holds two.
		assertEquals(2, org.split("\n\n").length);
		assertTrue(new File(FileUtils.historyDir, "example.com").exists());
		// about:blank writes no host file, leaving just the two host files.
		assertEquals(2, FileUtils.historyDir.list().length);

		activity.openHistory();
		waitFor(() -> !all(activity.historyContainer, TouchLabelLayout.class).isEmpty());
		// The first day row expands to show that day's hosts.
		all(activity.historyContainer, TouchLabelLayout.class).get(0).performClick();
		waitFor(() -> text(activity.historyContainer, "example.com") != null && text(activity.historyContainer, "example.org") != null);
		rowOf(text(activity.historyContainer, "example.com")).performClick();
		rowOf(text(activity.historyContainer, "example.org")).performClick();
		// Expanding both hosts lists their entries.
		waitFor(() -> text(activity.historyContainer, "https://example.com/b") != null
				&& text(activity.historyContainer, "https://example.org/c") != null);
		assertNotNull(text(activity.historyContainer, "https://example.org/a"));

		rowOf(text(activity.historyContainer, "https://example.org/c")).performLongClick();
		click("Remove");
		// Removing an entry rewrites its host file without it and leaves the other entries.
		waitFor(() -> !FileUtils.readFile(new File(FileUtils.historyDir, "example.org")).contains("/c\n"));
		waitFor(() -> text(activity.historyContainer, "https://example.org/c") == null);
		assertTrue(FileUtils.readFile(new File(FileUtils.historyDir, "example.org")).contains("/a\n"));

		rowOf(text(activity.historyContainer, "https://example.com/b")).performClick();
		assertEquals("https://example.com/b", loaded(activity.currentTab));

		dataPanelClick("Clear history");
		// historyDir is a day folder inside bookmarksDir, so clearing history leaves bookmarksDir
		// empty.
		waitFor(() -> FileUtils.bookmarksDir.list().length == 0);
		assertEquals(0, FileUtils.bookmarksDir.list().length);
	}

	@Test
	public void historySwitchOffRecordsNothing() {
		start();
		// The settings button gets its listener asynchronously; clicking before that would do
		// nothing.
		waitFor(() -> activity.findViewById(R.id.CONTROL_SETTINGS).hasOnClickListeners());
		activity.findViewById(R.id.CONTROL_SETTINGS).performClick();
		// The first tap on the keep-history switch stops recording and the second restarts it, as
		// the asserts on /off and /on check.
		click(activity.getString(R.string.keep_history));
		visit(activity.currentTab, "https://example.net/off");
		click(activity.getString(R.string.keep_history));
		visit(activity.currentTab, "https://example.net/on");
		File history = new File(FileUtils.historyDir, "example.net");
		waitFor(() -> history.exists());
		assertTrue(FileUtils.readFile(history).contains("/on\n"));
		assertFalse(FileUtils.readFile(history).contains("/off\n"));
	}

	@Test
	public void savedPagesSaveListOpenDeleteAndDeleteAll() {
		start();
		BrowserTab tab = activity.currentTab;
		tab.navigate("https://example.org/p1");
		menu(tab, "Save page");
		tab.navigate("https://example.net/p2");
		menu(tab, "Save page");
		tab.navigate("about:blank");
		menu(tab, "Save page");
		// about:blank is not saved; each other page lands in a downloadsDir folder named by its
		// host.
		assertEquals(List.of("example.net", "example.org"), List.of(FileUtils.downloadsDir.list()).stream().sorted().toList());
		// Each host folder holds a page folder, and the saved copy is index.mht inside it.
		File page = FileUtils.downloadsDir.listFiles((d, n) -> n.equals("example.org"))[0].listFiles()[0];
		assertTrue(new File(page, "index.mht").exists());

		activity.openSavedPages();
		waitFor(() -> text(activity.savedPagesLayout, "https://example.net/p2") != null
				&& text(activity.savedPagesLayout, "https://example.org/p1") != null);
		rowOf(text(activity.savedPagesLayout, "https://example.org/p1")).performClick();
		assertEquals("file://" + new File(page, "index.mht").getAbsolutePath(), loaded(activity.currentTab));

		rowOf(text(activity.savedPagesLayout, "https://example.org/p1")).performLongClick();
		click("Remove");
		waitFor(() -> text(activity.savedPagesLayout, "https://example.org/p1") == null);
		assertFalse(page.exists());

		dataPanelClick("Delete saved pages");
		// Deleting every saved page needs Confirm before anything is removed.
		click("Confirm");
		waitFor(() -> FileUtils.downloadsDir.list().length == 0);
		assertEquals(0, FileUtils.downloadsDir.list().length);
	}

	@Test
	public void savedPagesListDespiteAFileBesideTheirFolders() {
		start();
		activity.currentTab.navigate("https://example.org/p1");
		menu(activity.currentTab, "Save page");
		// A plain file beside the host folders must not stop the list from loading.
		FileUtils.writeFile(new File(FileUtils.downloadsDir, "notes.txt"), "x");
		activity.openSavedPages();
		waitFor(() -> text(activity.savedPagesLayout, "https://example.org/p1") != null);
		assertNotNull(text(activity.savedPagesLayout, "https://example.org/p1"));
	}

	@Test
	public void tileShowsItsStoredIconElseTheFirstLetter() throws Exception {
		// The tile is written before start() so that the speed dial picks it up when it loads; its
		// folder holds URL, TITLE and ICON files.
		File tile = new File(RuntimeEnvironment.getApplication().getFilesDir(), "SpeedDialOffline/iconic.example_5");
		tile.mkdirs();
		FileUtils.writeFile(new File(tile, "URL"), "https://iconic.example");
		FileUtils.writeFile(new File(tile, "TITLE"), "Iconic");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 64 by 64 bitmap encoded as PNG serves as the stored icon.
		Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Files.write(new File(tile, "ICON").toPath(), png.toByteArray());
		start();
		home();
		// With an icon there is no letter view; without one, the tile shows its title's first
		// letter: Google shows "G".
		assertNull(tile("Iconic").noImageText);
		assertNotNull(tile("Iconic").image.getDrawable());
		assertEquals("G", tile("Google").noImageText.getText().toString());
		tile("Iconic").performClick();
		assertEquals("https://iconic.example", loaded(activity.currentTab));
	}

	@Test
	public void historyShowsNewestDayFirstAndSkipsBrokenEntries() {
		start();
		visit(activity.currentTab, "https://example.org/a");
		waitFor(() -> FileUtils.historyDir.exists());
		Calendar day = Calendar.getInstance();
		// The day folder's name is its time in milliseconds, so one day earlier gives the name of
		// a sibling folder for yesterday.
		day.setTimeInMillis(Long.parseLong(FileUtils.historyDir.getName()));
		day.add(Calendar.DAY_OF_MONTH, -1);
		File yesterday = new File(FileUtils.bookmarksDir, "" + day.getTimeInMillis());
		yesterday.mkdirs();
		// One entry is valid (title, URL, time) and one block is just "broken", which the list
		// must skip.
		FileUtils.writeFile(new File(yesterday, "example.net"), "Net\nhttps://example.net/x\n1700000000000\n\nbroken\n\n");
		// A plain file beside the day folders gets no day row.
		FileUtils.writeFile(new File(FileUtils.bookmarksDir, "tiny"), "x");
		activity.openHistory();
		waitFor(() -> all(activity.historyContainer, TouchLabelLayout.class).size() == 2);
		List<TouchLabelLayout> days = all(activity.historyContainer, TouchLabelLayout.class);
		assertEquals(2, days.size());
		assertEquals("Today", days.get(0).label.getText().toString());
		// Older days are labelled with getDayLabel followed by " - ".
		assertTrue(days.get(1).label.getText().toString().startsWith(MainActivity.getDayLabel(day) + " - "));
		days.get(1).performClick();
		waitFor(() -> text(activity.historyContainer, "example.net") != null);
		rowOf(text(activity.historyContainer, "example.net")).performClick();
		waitFor(() -> text(activity.historyContainer, "https://example.net/x") != null);
		assertNotNull(text(activity.historyContainer, "Net"));
		assertNull(text(activity.historyContainer, "broken"));
	}

	// A day lists its hosts; a host's menu marks it as an ad (the custom filter list) or removes it.
	@Test
	public void historyHostRowsMarkAsAdAndRemove() {
		start();
		visit(activity.currentTab, "https://example.org/a");
		visit(activity.currentTab, "https://example.com/b");
		waitFor(() -> new File(FileUtils.historyDir, "example.com").exists());
		homeMenu("History");
		waitFor(() -> text(activity.historyContainer, "Today") != null);
		rowOf(text(activity.historyContainer, "Today")).performClick();
		waitFor(() -> text(activity.historyContainer, "example.com") != null && text(activity.historyContainer, "example.org") != null);
		rowOf(text(activity.historyContainer, "example.org")).performLongClick();
		// Mark adds the host to the custom filter file.
		click("Mark");
		assertTrue(FileUtils.readFile(BrowserSettings.getCustomFilterFile()).contains("example.org"));

		rowOf(text(activity.historyContainer, "example.com")).performLongClick();
		click("Remove");
		// A removed host row stays in the tree but is no longer shown, so the check uses isShown
		// rather than a null lookup.
		waitFor(() -> !text(activity.historyContainer, "example.com").isShown());
		assertFalse(text(activity.historyContainer, "example.com").isShown());
		assertFalse(new File(FileUtils.historyDir, "example.com").exists());
	}

	// Opening a saved page or an entry closes its panel; a day's Remove takes it out; Clear history empties the panel.
	@Test
	public void historyPanelClosesOnOpeningRemovesADayAndEmptiesOnClear() {
		start();
		BrowserTab tab = activity.currentTab;
		visit(tab, "https://example.org/a");
		menu(tab, "Save page");
		waitFor(() -> new File(FileUtils.historyDir, "example.org").exists());
		homeMenu("Saved pages");
		waitFor(() -> text(activity.savedPagesLayout, "https://example.org/a") != null);
		rowOf(text(activity.savedPagesLayout, "https://example.org/a")).performClick();
		// Opening a saved page loads its index.mht and closes the panel.
		assertTrue(loaded(activity.currentTab).endsWith("index.mht"));
		assertNull(activity.panelView);

		homeMenu("History");
		waitFor(() -> text(activity.historyContainer, "Today") != null);
		rowOf(text(activity.historyContainer, "Today")).performClick();
		waitFor(() -> text(activity.historyContainer, "example.org") != null);
		rowOf(text(activity.historyContainer, "example.org")).performClick();
		waitFor(() -> text(activity.historyContainer, "https://example.org/a") != null);
		rowOf(text(activity.historyContainer, "https://example.org/a")).performClick();
		assertEquals("https://example.org/a", loaded(activity.currentTab));
		assertNull(activity.panelView);

		homeMenu("History");
		waitFor(() -> text(activity.historyContainer, "Today") != null);
		rowOf(text(activity.historyContainer, "Today")).performLongClick();
		// Removing a day deletes its folder and takes its row out of the panel.
		click("Remove");
		waitFor(() -> all(activity.historyContainer, TouchLabelLayout.class).isEmpty());
		assertTrue(all(activity.historyContainer, TouchLabelLayout.class).isEmpty());
		assertFalse(FileUtils.historyDir.exists());

		visit(tab, "https://example.org/b");
		waitFor(() -> new File(FileUtils.historyDir, "example.org").exists());
		homeMenu("History");
		waitFor(() -> text(activity.historyContainer, "Today") != null);
		// With the history panel open, Clear history must also empty the panel.
		dataPanelClick("Clear history");
		waitFor(() -> text(activity.historyContainer, "Today") == null);
		assertNull(text(activity.historyContainer, "Today"));
	}

	/* === Helpers === */

	private void start() {
		// setup() takes the activity through create, start and resume.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The FileUtils folders are static: wait for this start's own.
		String files = activity.getFilesDir().getPath();
		// All these conditions must hold: a tab exists, the speed dial has its adapter, and
		// iconsDir and historyDir lie under this activity's files directory, with iconsDir already
		// created.
		waitFor(() -> activity.currentTab != null && activity.speedDial.adapter != null
				&& FileUtils.iconsDir.getPath().startsWith(files) && FileUtils.iconsDir.exists()
				&& FileUtils.historyDir.getPath().startsWith(files));
		// waitFor never fails by itself, so this assertion reports a start that never finished.
		assertNotNull(activity.currentTab);
	}

	/** The tabs button sends the page to the strip, which shows the home page. */
	private void home() {
		// No tab is current when the home page is already shown.
		if (activity.currentTab != null) {
			activity.currentTab.toolbarView.tabsButton.performClick();
		}
		settle();
	}

	/** The home page's menu button, then one of its rows. */
	private void homeMenu(String row) {
		home();
		activity.findViewById(R.id.CONTROL_MENU).performClick();
		click(row);
	}

	private List<PageView> tiles() {
		// Tiles bind in the background; the list is ready once its view count equals the adapter's
		// count and every tile has text.
		waitFor(() -> {
			List<PageView> tiles = all(activity.speedDial, PageView.class);
			return tiles.size() == activity.speedDial.adapter.getCount()
					&& tiles.stream().allMatch(t -> t.getText().length() > 0);
		});
		return all(activity.speedDial, PageView.class);
	}

	private PageView tile(String title) {
		for (PageView tile : tiles()) {
			if (tile.getText().equals(title)) {
				return tile;
			}
		}
		// Failing here names the missing title instead of returning null.
		throw new AssertionError("no tile " + title);
	}

	private File speedDial(String host) {
		// listFiles returns null when the folder is missing; with more than one match, the first
		// one listed is taken.
		File[] found = FileUtils.cookiesDir.listFiles((d, n) -> n.startsWith(host + "_"));
		return found == null || found.length == 0 ? null : found[0];
	}

	/** Opens the tab's page menu and taps one entry. */
	private void menu(BrowserTab tab, String entry) {
		tab.toolbarView.menuButton.performClick();
		click(entry);
		// Menu actions can post further work, which settle lets run.
		settle();
	}

	private void dataPanelClick(String entry) {
		// ZoomResetTask is run directly with the activity and a new LinearLayout held in a Kotlin
		// Ref; the test expects the entry's text among that layout's descendants.
		Ref.ObjectRef<LinearLayout> panel = new Ref.ObjectRef<>();
		panel.element = new LinearLayout(activity);
		new ZoomResetTask(4, activity, panel).run();
		rowOf(text(panel.element, entry)).performClick();
		settle();
	}

	/** Types the answer into the newest one-field prompt and saves it. */
	private void prompt(String answer) {
		List<EditText> fields = all(activity.overlayLayout, EditText.class);
		// The newest prompt's field is the last EditText found in the overlay.
		fields.get(fields.size() - 1).setText(answer);
		click("Save");
	}

	private void finishLoad(BrowserTab tab) {
		// The shadow web view does not load pages, so the client's onPageFinished is called by
		// hand with the tab's URL.
		shadowOf(tab.webView).getWebViewClient().onPageFinished(tab.webView, tab.webView.getUrl());
		settle();
	}

	private void visit(BrowserTab tab, String url) {
		tab.navigate(url);
		// Progress 100 is reported to the chrome client by hand, and the tests expect history to
		// be recorded from it.
		shadowOf(tab.webView).getWebChromeClient().onProgressChanged(tab.webView, 100);
		settle();
	}

	private List<FileGridView.FileTile> rows() {
		return all(activity.fileGrid, FileGridView.FileTile.class);
	}

	private List<String> names() {
		List<String> names = new ArrayList<>();
		for (FileGridView.FileTile row : rows()) {
			// Names come in view order, which the list asserts rely on.
			names.add(row.nameLabel.getText().toString());
		}
		return names;
	}

	private FileGridView.FileTile row(String name) {
		for (FileGridView.FileTile row : rows()) {
			if (row.nameLabel.getText().toString().equals(name)) {
				return row;
			}
		}
		throw new AssertionError("no row " + name);
	}

	private static String loaded(BrowserTab tab) {
		// This is the last URL the tab asked its shadow web view to load, not a rendered page.
		return shadowOf(tab.webView).getLastLoadedUrl();
	}

	/** Taps the newest view showing the text (or the clickable row around it). */
	private void click(String text) {
		// Settling first lets menus or cards opened by the previous step appear before the search.
		settle();
		// The search starts at the decor view, so overlays and dialogs inside the window are
		// included.
		View view = text(activity.getWindow().getDecorView(), text);
		assertNotNull("no " + text + " on screen", view);
		rowOf(view).performClick();
		settle();
	}

	private static View rowOf(View view) {
		// Climbs from a label to the nearest ancestor that takes clicks or long clicks, which is
		// the row holding the listener.
		while (!view.hasOnClickListeners() && !view.isLongClickable()) {
			view = (View) view.getParent();
		}
		return view;
	}

	private static TextView text(View root, String text) {
		TextView found = null;
		// The last match in depth-first order wins, so a view added later, such as a fresh
		// overlay, beats an older one with the same text; with no match the result is null.
		for (TextView view : all(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				found = view;
			}
		}
		return found;
	}

	private static <T extends View> List<T> all(View root, Class<T> type) {
		List<T> found = new ArrayList<>();
		// A null root yields an empty list, so callers can pass a view that may not exist yet.
		if (root == null) {
			return found;
		}
		// The root itself is counted, followed by its children in pre-order.
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++) {
				found.addAll(all(group.getChildAt(i), type));
			}
		}
		return found;
	}

	private static void settle() {
		// Eight rounds: about 400 ms of real sleep and 800 ms of looper time.
		for (int i = 0; i < 8; i++) {
			round();
		}
	}

	private static void waitFor(BooleanSupplier condition) {
		// Up to 100 rounds, about 5 s of sleep and 10 s of looper time; on timeout it returns
		// silently and the caller's assert reports the failure.
		for (int i = 0; i < 100 && !holds(condition); i++) {
			round();
		}
	}

	private static boolean holds(BooleanSupplier condition) {
		// A condition that throws, say by reading a view that is still null, counts as not yet
		// true.
		try {
			return condition.getAsBoolean();
		} catch (RuntimeException e) {
			return false;
		}
	}

	private static void round() {
		try {
			// The real sleep gives background threads time to post results before the looper runs.
			Thread.sleep(50);
		} catch (InterruptedException ignored) {
		}
		// Runs main-looper tasks due within the next 100 ms of simulated time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
