/*
 * Runs the browser's single activity. onCreate fills the shared Dimens sizes and FileUtils
 * folders, binds the views that tasks reach through public fields, and then starts
 * ThemeApplyRunnable and MainActivityTask 11 on threads of their own. Panels such as bookmarks,
 * history, saved pages, downloads and the inspector are built here and shown over the home pane.
 * Each panel or overlay registers a closing Runnable on Dimens.pendingActions, and onBackPressed
 * runs the newest one. currentTab marks the tab in full view, and null means the home pane shows
 * instead. The nested types are views, state holders and helpers that the tasks create or share.
 */
package br.marcelo.monumentbrowser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import app.layout.ComboBox;
import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.StyledTextView;
import app.layout.TouchCallback;
import app.model.LinkInfo;
import app.tasks.ActionRunnable;
import app.tasks.ActivityActionListener;
import app.tasks.BrowserTask;
import app.tasks.ClickHandler;
import app.tasks.DispatchRunnable;
import app.tasks.DownloadNameCallback;
import app.tasks.DownloadRunnable;
import app.tasks.FileListAdapter;
import app.tasks.FileUtils;
import app.tasks.FlagActionTask;
import app.tasks.KeyboardLayoutListener;
import app.tasks.MainActivityTask;
import app.tasks.SettingsActionTask;
import app.tasks.MiscActionTask;
import app.tasks.ParseEntriesTask;
import app.tasks.RefreshTask;
import app.tasks.ResultCallback;
import app.tasks.ScanDownloadsTask;
import app.tasks.SectionClickListener;
import app.tasks.SettingsMenu;
import app.tasks.StatusBarTheme;
import app.tasks.StorageDialogRunnable;
import app.tasks.SwitchRunnable;
import app.tasks.TouchTrackingLayout;
import app.tasks.ThemeApplyRunnable;
import app.tasks.ZoomResetTask;
import app.util.FileScanner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.jvm.internal.Ref;

/**
 * The browser's only screen. It owns the views the tasks in app.tasks reach through it, and starts
 * the work that MainActivityTask 11 and ZoomResetTask 2 carry on off the UI thread.
 */
public class MainActivity extends Activity {

	// Read by the tasks only into unused locals; the values carry no meaning.
	public static int initFlag, state, sharedState, initState, defaultFlags, FLAGS, tabLimit, requestCode, REQUEST_CODE;

	/* === Views === */
	public TabStrip rootLayout, baseLayout;
	public ConstraintLayout overlayLayout;
	public ConstraintLayout mainLayout;
	public ConstraintLayout contentLayout;
	public ViewGroup controlsLayer;
	public TabStrip tabStrip;
	public LinearLayout tabContainer;
	public View tabBar, toolbarShadow;
	public EditText searchField;
	public AppBarLayout appBar;
	public View homeLogo, homeToolbar, homeExtraView, searchBar, navView;
	public ViewGroup homeView;
	public AutoCompleteTextView homeSearchBox, addressBar;
	public TabsGrid tabsView;
	public FileGridView fileGrid;
	public SpeedDialGrid speedDial;
	public RecyclerView downloadsList;
	public ViewGroup downloadsContainer, historyContainer, surfaceContainer;
	public LinearLayout savedPagesLayout;
	public View tabsPanel, filesPanel, iconsView, sectionsPanel, panelView, imageViewer, imageLoader, mediaDialog, inspectorHost;
	public View snapshotView, overlayView, drawerView;
	public SidePanel sidePanel;
	public ViewGroup popupBackground, dialogContainer, dialogOptions, dialogContent, drawerScrim, drawerPanel, drawerContent;
	public ViewGroup menuPanel, listPanel, promptContainer, promptContent, sheetPanel;
	public ScrollView popupScrollView, menuScrollView, listScrollView, sheetScrollView;
	public View loadingOverlay, menuAnchor, listAnchor, sheetAnchor;

	/* === State === */
	public BrowserTab currentTab;
	public int screenWidth, screenHeight;
	public int contentWidth, columnWidth, tileWidth, cardWidth, cardHeight, tabItemWidth, tabItemHeight, tabPreviewHeight;
	public float dismissDistance, bottomBar;
	public boolean active, adjustPadding = true, isFullscreen, busy;
	public ViewTreeObserver.OnGlobalLayoutListener GLOBAL_LAYOUT_OBSERVER;
	/**
	 * The pending file-chooser callback; onActivityResult or closeFileChooser answers it once and
	 * then sets it back to null.
	 */
	public ValueCallback<Uri[]> fileInput;
	/**
	 * Results with request code 2 belong to the file chooser; code 3 comes from chooseFile and
	 * leads to a backup restore.
	 */
	public int fileChooserRequestCode = 2;
	/**
	 * Bound to the main looper, so work passed to runDelayed or runTask runs on the UI thread
	 * whichever thread calls them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any of the threads this method starts.
		FileScanner.instance = this;
		// Runs before displayMetrics is read below for the screen size, and before the size fields
		// are filled.
		Dimens.initMetrics(this);
		Dimens.smallSpace = Dimens.dpToPxInt(4);
		Dimens.mediumSpace = Dimens.dpToPxInt(8);
		Dimens.padding = Dimens.dpToPxInt(12);
		Dimens.largeSpace = Dimens.dpToPxInt(16);
		Dimens.verticalPadding = Dimens.dpToPxInt(10);
		Dimens.iconSize = Dimens.dpToPxInt(48);
		Dimens.itemHeight = Dimens.dpToPxInt(53);
		Dimens.px5 = Dimens.dpToPxInt(5);
		Dimens.px10 = Dimens.dpToPxInt(10);
		Dimens.px15 = Dimens.dpToPxInt(15);
		Dimens.dp6 = Dimens.dpToPxInt(6);
		Dimens.margin = Dimens.dpToPxInt(8);
		Dimens.totalItemHeight = Dimens.dpToPxInt(150);
		// Every icon glyph view below uses this typeface; createFromAsset throws if the font asset
		// is missing.
		Dimens.iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
		screenWidth = Dimens.displayMetrics.widthPixels;
		screenHeight = Dimens.displayMetrics.heightPixels;
		// Content starts as wide as the screen, and cardHeight copies cardWidth, so cards are 56
		// dp squares.
		contentWidth = screenWidth;
		// A file or bookmark row is as wide as the list (getListWidth), the file grid's one column.
		tileWidth = screenWidth;
		cardWidth = Dimens.dpToPxInt(56);
		cardHeight = cardWidth;
		// Every per-app file below lives under the internal files folder; cookiesDir is created
		// here, while pagesDir is only named.
		FileUtils.backupRootDir = getFilesDir();
		FileUtils.cookiesDir = new File(FileUtils.backupRootDir, "SpeedDialOffline");
		FileUtils.cookiesDir.mkdirs();
		FileUtils.pagesDir = new File(FileUtils.backupRootDir, "AdblockerListsOffline");
		// The low-RAM interface (SettingsActionTask 25/26 keep it, then restart) and swipe gestures.
		BrowserSettings.lowRamMode = getSharedPreferences("UserInfo", 0).getBoolean("UI1", false);
		// state is 0 (gestures off) while the noswipe marker exists and 1 otherwise;
		// setSwipeEnabled writes or deletes the same marker.
		SwipeView.state = new File(FileUtils.backupRootDir, "noswipe").exists() ? 0 : 1;

		setContentView(R.layout.activity_main);
		contentLayout = findViewById(R.id.contentLayout);
		mainLayout = findViewById(R.id.mainLayout);
		rootLayout = findViewById(R.id.rootLayout);
		// tabStrip and baseLayout are the same view as rootLayout, so hiding rootLayout hides all
		// three.
		tabStrip = rootLayout;
		baseLayout = rootLayout;
		tabsView = new TabsGrid(this);
		overlayLayout = findViewById(R.id.overlayLayout);
		homeView = findViewById(R.id.homeView);
		// The home screen's search box: EditorActionHandler 0 and UrlFocusListener read it as addressBar.
		addressBar = findViewById(R.id.HOME_SEARCH_BOX);
		homeToolbar = findViewById(R.id.homeToolbar);
		homeLogo = findViewById(R.id.homeLogo);
		// searchBar and homeToolbar name one view, as do tabBar and navView further down.
		searchBar = homeToolbar;
		navView = findViewById(R.id.navView);
		appBar = findViewById(R.id.appBar);
		toolbarShadow = findViewById(R.id.toolbarShadow);
		loadingOverlay = findViewById(R.id.loadingOverlay);
		tabBar = navView;
		speedDial = findViewById(R.id.speedDial);
		TextView downloads = findViewById(R.id.CONTROL_DOWNLOADS);
		TextView settings = findViewById(R.id.CONTROL_SETTINGS);
		TextView exit = findViewById(R.id.CONTROL_EXIT);
		TextView newTab = findViewById(R.id.NewTab_LargeScreen);
		// These five controls show as icons only because they get the icon typeface here.
		for (TextView glyph : new TextView[] {downloads, settings, exit, newTab, findViewById(R.id.CONTROL_MENU)}) {
			glyph.setTypeface(Dimens.iconTypeface);
		}

		// A VIEW intent carries its link as data; the start-up reads the "url" extra.
		if (getIntent().getData() != null && !getIntent().hasExtra("url")) {
			getIntent().putExtra("url", getIntent().getDataString());
		}
		findViewById(R.id.TabsSession).setOnClickListener(new ActivityActionListener(this, 1));
		findViewById(R.id.CONTROL_MENU).setOnClickListener(new ActivityActionListener(this, 0));
		// The button minimises the tab in full view first, so the new tab takes its place; the new
		// tab then loads the configured home page and lays itself out.
		findViewById(R.id.NewTabButton).setOnClickListener(v -> {
			hideCurrentTab();
			BrowserTab tab = newTab();
			tab.navigate(BrowserSettings.homePage);
			tab.refreshLayout();
		});
		// Low-RAM mode shows each tab as a chip (TabView) in a scrolling bar along the top.
		tabContainer = new LinearLayout(this);
		// controlsLayer and tabContainer are one LinearLayout; only in low-RAM mode is it
		// attached, inside a horizontal scroller that is full width (-1 is MATCH_PARENT) and 40 dp
		// tall.
		controlsLayer = tabContainer;
		if (BrowserSettings.lowRamMode) {
			HorizontalScrollView chips = new HorizontalScrollView(this);
			chips.addView(tabContainer);
			contentLayout.addView(chips, new ConstraintLayout.LayoutParams(-1, Dimens.dpToPxInt(40)));
		}
		GLOBAL_LAYOUT_OBSERVER = new KeyboardLayoutListener(this, contentLayout);
		// applyThemeMode has to run before themeIndex is copied into the IntRef, so the theming
		// thread gets the index of the stored mode; the IntRef gives that runnable a shared
		// mutable int.
		Ref.IntRef theme = new Ref.IntRef();
		applyThemeMode();
		theme.element = StatusBarTheme.themeIndex;
		new Thread(new ThemeApplyRunnable(this, theme, newTab, downloads, settings, exit)).start();
		// MainActivityTask 11 opens the home page before loadSettingsAsync reads the chosen one.
		if (getCustomHomeFile().exists()) {
			// The file's text replaces the default homePage for this run; openSettings uses the
			// same file to set the custom home switch.
			BrowserSettings.homePage = FileUtils.readFile(getCustomHomeFile());
		}
		new Thread(new MainActivityTask(this, 11)).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// An explicit url extra wins over the intent's data; with neither, url is null and nothing
		// opens.
		String url = intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getDataString();
		if (url != null) {
			// As a typed address does (EditorActionHandler), the tab in full view goes to the strip.
			if (currentTab != null) {
				currentTab.minimize();
			}
			// The current time in milliseconds becomes the new tab's token, which openUrlInNewTab
			// passes to BrowserTab.
			openUrlInNewTab(this, url, String.valueOf(System.currentTimeMillis()));
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// active is true only between onResume and onPause.
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		// The last URL, which MainActivityTask 11 opens when no session file names a tab.
		if (currentTab != null && currentTab.webView != null && !BrowserSettings.offlineReady) {
			FileUtils.writeFile(lastUrlFile(), currentTab.webView.getUrl());
		}
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Overlays register their closing action here and remove it when they run.
		if (!Dimens.pendingActions.isEmpty()) {
			// Each back press runs only the newest registered action, so stacked overlays close
			// one at a time, newest first.
			Dimens.pendingActions.get(Dimens.pendingActions.size() - 1).run();
			return;
		}
		if (currentTab != null) {
			// goBack returns false when the tab has no earlier page; the tab is then minimised and
			// the home pane shows with no current tab.
			if (!currentTab.tabHistory.goBack()) {
				currentTab.minimize();
				showTab(null);
			}
			return;
		}
		// With no overlay and no tab left, the default back handling finishes the activity.
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (request == fileChooserRequestCode) {
			// With a callback pending, it is answered, then cleared both here and in
			// MonumentWebView, so a later request starts with no leftover callback.
			if (fileInput != null) {
				// RESULT_OK with data yields a one-element array; a cancel or missing data yields
				// null.
				Uri uri = result == RESULT_OK && data != null ? data.getData() : null;
				fileInput.onReceiveValue(uri == null ? null : new Uri[] {uri});
				fileInput = null;
				MonumentWebView.fileChooserCallback = null;
			}
		} else if (request == 3 && result == RESULT_OK && data != null && data.getData() != null) {
			// A chosen backup is copied to a temporary file, then restored as FolderTask mode 1 does.
			try {
				// The picked content URI is copied to the cache so FolderTask gets a plain File;
				// each restore overwrites the same restore.fluxo.
				File copy = new File(getCacheDir(), "restore.fluxo");
				try (InputStream in = getContentResolver().openInputStream(data.getData());
						FileOutputStream out = new FileOutputStream(copy)) {
					byte[] buffer = new byte[8192];
					// read returns -1 at the end of the stream, and the loop also stops on a
					// zero-byte read.
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				}
				new Thread(new app.tasks.FolderTask(this, copy, 2)).start();
			} catch (Exception ignored) {
			}
		}
	}

	/* === Statics the tasks call === */

	/** Keeps a name usable as a file name: path separators and reserved characters become "_". */
	public static String sanitizeFileName(String name) {
		// Example: "a/b:c?" becomes "a_b_c_". trim runs after the replacement, so only spaces at
		// the ends are removed, because tabs and newlines have already become underscores.
		return name.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_").trim();
	}

	/** Gives the name the extension of the URL when it has none, e.g. "clip" + ".../a.mp4" → "clip.mp4". */
	public static String adjustExtension(String name, String lowerUrl) {
		// Any dot counts, even one in the middle such as "v1.2 draft", so names like that never
		// get the URL's extension.
		if (name.contains(".")) {
			return name;
		}
		// getFileExtensionFromUrl returns an empty string when the URL has no extension, and the
		// name is then kept as it is.
		String extension = MimeTypeMap.getFileExtensionFromUrl(lowerUrl);
		return extension == null || extension.isEmpty() ? name : name + "." + extension;
	}

	/** Asks for the file name, then queues the download (the mask of the Kotlin default call is ignored). */
	public static void startDownload(MainActivity activity, String fileName, String url, String userAgent, ValueCallback<String> nameCallback, String referrer, int mask) {
		// With no ownDownload given, a null nameCallback makes the dialog offer both the app's own
		// queue and the system manager.
		activity.showDownloadDialog(fileName, url, userAgent, nameCallback, referrer, null, null);
	}

	/**
	 * Replaces any open viewer with a full-screen image view on a near-opaque black background; a
	 * tap or back closes it, and the bitmap is loaded on a new thread.
	 */
	public static void openImageViewer(final MainActivity activity, String name, String url, String thumbUrl, Object unused, String pageUrl, int mask) {
		// Closing first keeps one viewer at a time; closeImageViewer drops the last pending
		// action, so the viewer's entry has to be the newest one when it runs.
		activity.closeImageViewer();
		final ImageView image = new ImageView(activity);
		image.setBackgroundColor(0xEE000000);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setOnClickListener(v -> activity.closeImageViewer());
		activity.overlayLayout.addView(image, new ConstraintLayout.LayoutParams(-1, -1));
		activity.imageViewer = image;
		Dimens.pendingActions.add(activity::closeImageViewer);
		new Thread(() -> {
			try {
				// The cache file is named after the sanitised URL; decodeFile returns null for
				// data it cannot decode, and setImageBitmap then shows no image.
				File cached = FileUtils.fetchCachedImage(sanitizeFileName(url), url);
				android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cached.getPath());
				// Views may only be changed on the UI thread, so the bitmap is handed back from
				// the loader thread through runOnUiThread.
				activity.runOnUiThread(() -> image.setImageBitmap(bitmap));
			} catch (Exception ignored) {
			}
		}).start();
	}

	/** Opens the URL in a new tab named by token (its folder under FileUtils.tempDir) and shows it. */
	public static void openUrlInNewTab(MainActivity activity, String url, String token) {
		// Unlike newTab, this uses the token constructor; the tab joins mainLayout with the
		// activity's strip, and the tab list adapter is told to redraw.
		BrowserTab tab = new BrowserTab(activity, token);
		tab.tabStrip = activity.tabStrip;
		tab.tabContainer = activity.mainLayout;
		tab.navigate(url);
		tab.refreshLayout();
		activity.refreshTabs();
	}

	/** "Download page" (the page menu): the download dialog for the page, named by its title. */
	public static void addBookmark(MainActivity activity, String title, String url, Object unused, Object unused2) {
		// The page title becomes the proposed file name; there is no user agent, name callback or
		// referrer, and the mask is 0.
		startDownload(activity, title, url, null, null, null, 0);
	}

	public static String formatTime(Calendar calendar) {
		// HH:mm is 24-hour time, e.g. 14:05; EEEE below gives the full weekday name in the default
		// locale, e.g. Monday.
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
	}

	public static String getDayLabel(Calendar calendar) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
	}

	public static File webViewDir() {
		// app_webview sits beside the files folder; by default Android's WebView keeps its data
		// there.
		return new File(FileUtils.backupRootDir.getParentFile(), "app_webview");
	}

	public static File toggleFile() {
		return new File(FileUtils.backupRootDir, "xtoggle");
	}

	public static File publicModeFile() {
		return new File(FileUtils.backupRootDir, "publicmode");
	}

	/* === Tabs === */

	/** A new tab on the strip; the current tab stays as it is. */
	public BrowserTab newTab() {
		// The tab is built but not shown; getOrCreateTab passes it to showTab.
		BrowserTab tab = new BrowserTab(this);
		tab.tabStrip = tabStrip;
		tab.tabContainer = mainLayout;
		return tab;
	}

	public BrowserTab getOrCreateTab() {
		// With no tab in full view, a new one is made and passed to showTab, which for a non-null
		// tab only calls refreshLayout; the method returns currentTab as it stands afterwards.
		if (currentTab == null) {
			showTab(newTab());
		}
		return currentTab;
	}

	public void setCurrentTab(BrowserTab tab) {
		currentTab = tab;
	}

	/** Brings a tab to full view; null shows the home pane with no tab. */
	public void showTab(BrowserTab tab) {
		// Null clears currentTab and shows rootLayout, which is also tabStrip and baseLayout.
		if (tab == null) {
			currentTab = null;
			rootLayout.setVisibility(View.VISIBLE);
			return;
		}
		tab.refreshLayout();
	}

	public void hideCurrentTab() {
		// hideCurrentTab leaves currentTab set; clearTabs sets it to null after minimising.
		if (currentTab != null) {
			currentTab.minimize();
		}
	}

	public void clearTabs() {
		hideCurrentTab();
		currentTab = null;
	}

	public void resetTabs() {
		clearTabs();
		rootLayout.setVisibility(View.VISIBLE);
	}

	public void CloseAllTabs(View source) {
		// Closing every tab runs as MainActivityTask 10 on a new thread; the clicked view is not
		// used.
		new Thread(new MainActivityTask(this, 10)).start();
	}

	/** A tab left full view (OwnerLongClickListener): the tab pane shows again. */
	public void updateTabView(Object unused) {
		rootLayout.setVisibility(View.VISIBLE);
		refreshTabs();
	}

	public void refreshTabs() {
		// notifyDataSetChanged exists only on BaseAdapter; TabsGrid installs one in its
		// constructor, and onCreate creates tabsView.
		if (tabsView != null && tabsView.getAdapter() instanceof android.widget.BaseAdapter) {
			((android.widget.BaseAdapter) tabsView.getAdapter()).notifyDataSetChanged();
		}
	}

	public void onTabAdded() {
		refreshTabs();
	}

	public void onTabsRestored() {
		refreshTabs();
	}

	/** Called as a tab shrinks into the strip (BrowserTab.shrinkIntoStrip): the tab pane shows again. */
	public void refreshMenu() {
		rootLayout.setVisibility(View.VISIBLE);
		refreshTabs();
	}

	/** Opens the tab switcher list, or closes it when it is open (RefreshTask, back). */
	public void refresh() {
		// This branch removes the view and clears the field, which lets openTabSwitcher build a
		// fresh list next time.
		if (tabsPanel != null) {
			overlayLayout.removeView(tabsPanel);
			tabsPanel = null;
		} else {
			openTabSwitcher();
		}
	}

	public void afterLayout(Runnable action) {
		if (action != null) {
			// post runs the action on the UI thread after the work already queued there; a null
			// action is ignored.
			contentLayout.post(action);
		}
	}

	/* === Navigation === */

	public void loadPage(String url, String title) {
		// The title is not used; the URL loads in the current tab, or in a new one when no tab is
		// in full view.
		getOrCreateTab().navigate(url);
	}

	/** Hides the home pane, and the panel open over it (its close action is the last back action), so the tab in full view shows. */
	public void CloseHomePage(Object unused) {
		if (panelView != null && !Dimens.pendingActions.isEmpty()) {
			Dimens.pendingActions.get(Dimens.pendingActions.size() - 1).run();
		}
		rootLayout.setVisibility(View.GONE);
	}

	/* === Panels and menus === */

	/** The home screen's menu: the panels that have no button of their own. */
	public void openMainMenu() {
		PopupDialog menu = new PopupDialog(this);
		// The four arrays run in parallel: index i gives one row its glyph, title and action, so
		// all of them need the same length and order.
		int[] glyphs = {0xE866, 0xE889, 0xE2C7, 0xE2C4};
		String[] titles = {getString(R.string.bookmarks), getString(R.string.history), getString(R.string.saved_pages), getString(R.string.downloads)};
		View.OnClickListener[] actions = {new ActivityActionListener(this, 2), new ActivityActionListener(this, 3), v -> openSavedPages(), new ActivityActionListener(this, 4)};
		for (int i = 0; i < glyphs.length; i++) {
			app.layout.SettingsRow row = new app.layout.SettingsRow(glyphs[i], this, titles[i]);
			View.OnClickListener action = actions[i];
			// Each row closes the menu before running its action, and the row itself is passed as
			// the clicked view.
			row.clickAction = new app.layout.RunnableWrapper(() -> {
				menu.dismiss();
				action.onClick(row);
			});
			menu.addButton(row);
		}
		menu.show(overlayLayout, null);
	}

	/** The list of open tabs (PageUiTask 0 adds a card per tab): tap switches, swipe or ✕ closes, the last row closes all, back closes the list. */
	public void openTabSwitcher() {
		// While the list is open a second call does nothing, so there is only one list and one
		// back action for it at a time.
		if (tabsPanel != null) {
			return;
		}
		LinearLayout tabList = createSection();
		tabsPanel = wrapInScroll(tabList);
		// statusColors[themeIndex][0] is the panel background for the current theme; showPanel and
		// createSection use the same colour.
		tabsPanel.setBackgroundColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
		overlayLayout.addView(tabsPanel, new ConstraintLayout.LayoutParams(-1, -1));
		RefreshTask close = new RefreshTask(this);
		Dimens.pendingActions.add(close);
		// The last row (PageUiTask 0 puts each card above it) closes every tab, then the list.
		app.layout.SettingsRow closeAll = new app.layout.SettingsRow(0xE14C, this, getString(R.string.close_all_tabs));
		closeAll.clickAction = new app.tasks.CloseTabsTask(close, this, closeAll);
		tabList.addView(closeAll);
		// A card row is one icon plus padding above and below, e.g. 48 dp + 2 × 12 dp = 72 dp in
		// pixels; the text keeps clear of the icon on the left and the close button on the right.
		int row = Dimens.iconSize + 2 * Dimens.padding;
		RelativeLayout.LayoutParams text = new RelativeLayout.LayoutParams(-1, row);
		text.setMargins(Dimens.iconSize + Dimens.padding, 0, Dimens.iconSize, 0);
		RelativeLayout.LayoutParams icon = new RelativeLayout.LayoutParams(Dimens.iconSize, Dimens.iconSize);
		icon.addRule(RelativeLayout.CENTER_VERTICAL);
		RelativeLayout.LayoutParams closeButton = new RelativeLayout.LayoutParams(Dimens.iconSize, Dimens.iconSize);
		closeButton.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButton.addRule(RelativeLayout.CENTER_VERTICAL);
		// The layout params are built here on the UI thread and handed to PageUiTask mode 0, which
		// runs on its own thread.
		new Thread(new app.tasks.PageUiTask(this, new LinearLayout.LayoutParams(-1, row), text, icon, closeButton, tabList, close, 0)).start();
	}

	/** The bookmarks grid under a "new folder" row (SettingsActionTask 11); 12 lists the folder. */
	public void openBookmarks() {
		FileGridView grid = new FileGridView(this);
		// ItemClickListener compares a tile's grid with fileGrid to decide whether a tap should
		// also close this panel.
		fileGrid = grid;
		LinearLayout panel = createSection();
		app.layout.SettingsRow newFolder = new app.layout.SettingsRow(0xE2CC, this, getString(R.string.new_folder));
		newFolder.clickAction = new app.layout.RunnableWrapper(new SettingsActionTask(this, 11));
		panel.addView(newFolder);
		// The grid takes the rest of the panel (-1 is MATCH_PARENT both ways); SettingsActionTask
		// 12 then fills it on a worker thread.
		panel.addView(grid, new LinearLayout.LayoutParams(-1, -1));
		showPanel(panel);
		new Thread(new SettingsActionTask(this, 12)).start();
	}

	/** One section per day (today's named "Today"), its labels as wide as the panel allows; a removed day leaves surfaceContainer. */
	public void openHistory() {
		LinearLayout list = createPanelLayout();
		// historyContainer, surfaceContainer and sectionsPanel all name this list; refreshHistory
		// fills it only while its parent is panelView, and that parent is the scroll view shown
		// here.
		historyContainer = list;
		surfaceContainer = list;
		sectionsPanel = list;
		showPanel(wrapInScroll(list));
		refreshHistory();
	}

	/** The saved pages, one row each (ZoomResetTask 3); a removed row leaves surfaceContainer. */
	public void openSavedPages() {
		LinearLayout list = createPanelLayout();
		savedPagesLayout = list;
		surfaceContainer = list;
		iconsView = list;
		showPanel(wrapInScroll(list));
		// loaders starts as an empty list inside an ObjectRef for ZoomResetTask 3; addSavedPage
		// takes the same list type and adds one Runnable per saved-page folder.
		Ref.ObjectRef<ArrayList<Runnable>> loaders = new Ref.ObjectRef<>();
		loaders.element = new ArrayList<>();
		new Thread(new ZoomResetTask(3, this, loaders)).start();
	}

	public void openDownloads(Object unused) {
		RecyclerView list = new RecyclerView(this);
		// A vertical LinearLayoutManager makes the RecyclerView a plain list that fills the panel.
		list.setLayoutManager(new LinearLayoutManager(this));
		downloadsList = list;
		// BrowserTask 3 fills the panel only while filesPanel is set; a null filter lists every file
		// under the downloads title.
		filesPanel = list;
		showPanel(list);
		// padding is a new IntRef whose element starts at 0, shared with BrowserTask 3.
		Ref.IntRef padding = new Ref.IntRef();
		new Thread(new BrowserTask(this, (String) null, padding, 3)).start();
	}

	/**
	 * The settings panel: SettingsMenu's zoom, theme and toggles, then the browsing toggles, the
	 * search engine and user agent pickers, the home page and download folder fields, and the data
	 * panel that DispatchRunnable 3 and ZoomResetTask 4 fill.
	 */
	public void openSettings() {
		SettingsMenu menu = new SettingsMenu();
		// sidePanel must be set before getSurface is called; in this class the only assignment of
		// a non-null value is in SidePanel's constructor.
		menu.buildMenu(this);
		LinearLayout surface = sidePanel.getSurface();
		// Each row gets the current state, its title and explanation, and two actions; which
		// action is on and which is off is up to createOption, so keep each pair in its order.
		surface.addView(menu.createOption(BrowserSettings.javaScriptEnabled, getString(R.string.javascript), getString(R.string.javascript_exp), new FlagActionTask(12), new FlagActionTask(13)));
		surface.addView(menu.createOption(BrowserSettings.desktopUserAgent, getString(R.string.desktop_site), getString(R.string.desktop_site_exp), new ActionRunnable(5), new ActionRunnable(4)));
		surface.addView(menu.createOption(BrowserSettings.popupBlocked, getString(R.string.block_popups), getString(R.string.block_popups_exp), new FlagActionTask(7), new FlagActionTask(8)));
		surface.addView(menu.createOption(BrowserSettings.nestscroll, getString(R.string.nested_scroll), getString(R.string.nested_scroll_exp), new SettingsActionTask(this, 22), new SettingsActionTask(this, 21)));
		surface.addView(menu.createOption(SwipeView.state != 0, getString(R.string.swipe_gestures), getString(R.string.swipe_gestures_exp), new SettingsActionTask(this, 20), new SettingsActionTask(this, 19)));
		surface.addView(menu.createOption(BrowserSettings.lowRamMode, getString(R.string.low_ram_ui), getString(R.string.low_ram_ui_exp), new SettingsActionTask(this, 25), new SettingsActionTask(this, 26)));
		surface.addView(menu.createOption(!BrowserSettings.historyDisabled, getString(R.string.keep_history), getString(R.string.keep_history_exp), new FlagActionTask(15), new FlagActionTask(14)));
		// The cookie switch shows on while the blckcookies marker file exists.
		surface.addView(menu.createOption(new File(FileUtils.backupRootDir, "blckcookies").exists(), getString(R.string.block_cookies), getString(R.string.block_cookies_exp), new FlagActionTask(16), new FlagActionTask(17)));
		surface.addView(menu.createOption(BrowserSettings.popoutBlocked, getString(R.string.floating_tabs), getString(R.string.floating_tabs_exp), new MainActivityTask(this, 24), new FlagActionTask(9)));
		// Location shows on only when the permission is granted and the allow_location_dialog
		// marker is absent.
		surface.addView(menu.createOption(BrowserSettings.hasLocationPermission(this) && !new File(FileUtils.backupRootDir, "allow_location_dialog").exists(), getString(R.string.location), getString(R.string.location_exp), new MainActivityTask(this, 21), new FlagActionTask(6)));
		surface.addView(menu.createOption(BrowserSettings.askBeforePopups, getString(R.string.ask_popups), getString(R.string.ask_popups_exp), new MainActivityTask(this, 22), new MainActivityTask(this, 23)));
		surface.addView(menu.createOption(BrowserSettings.tabsVisible, getString(R.string.show_tabs), getString(R.string.show_tabs_exp), new ActionRunnable(24), new ActionRunnable(23)));
		surface.addView(menu.createOption(BrowserSettings.offlineReady, getString(R.string.private_mode), getString(R.string.private_mode_exp), new MainActivityTask(this, 27), new MainActivityTask(this, 28)));
		// Turning full screen off clears the window flag and deletes the fscr marker, so the
		// switch reads off next time.
		surface.addView(menu.createOption(new File(FileUtils.backupRootDir, "fscr").exists(), getString(R.string.full_screen), getString(R.string.full_screen_exp), new MainActivityTask(this, 8), () -> {
			exitFullscreen();
			new File(FileUtils.backupRootDir, "fscr").delete();
		}));
		surface.addView(menu.createOption(BrowserSettings.adBlockList1Enabled, getString(R.string.adblock), getString(R.string.adblock_exp), new MainActivityTask(this, 29), new FlagActionTask(19)));
		surface.addView(menu.createOption(BrowserSettings.adBlockList2Enabled, getString(R.string.adblock_strict), getString(R.string.adblock_strict_exp), new MainActivityTask(this, 20), new MainActivityTask(this, 19)));
		surface.addView(menu.createOption(BrowserSettings.isAntisocialEnabled(), getString(R.string.antisocial), getString(R.string.antisocial_exp), () -> BrowserSettings.setAntisocial(true), () -> BrowserSettings.setAntisocial(false)));
		// The custom filter file and the whitelist in pagesDir each get an edit row; only the
		// whitelist row passes true.
		addHostListRow(getString(R.string.custom_filters), BrowserSettings.getCustomFilterFile(), false, surface);
		addHostListRow(getString(R.string.whitelist), new File(FileUtils.pagesDir, "WHITELIST"), true, surface);

		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(-1, -2);
		// Margins are 25 dp on the left, padding on the top and right, and medium space below;
		// this one params object is shared by every title that follows.
		titleParams.setMargins(Dimens.dpToPxInt(25), Dimens.padding, Dimens.padding, Dimens.mediumSpace);
		File engineFile = new File(FileUtils.backupRootDir, "SearchEngine_Prefs");
		// The stored file holds name=value, and the text before the first "=" is shown, e.g.
		// "Name=value" shows "Name"; with no file a fixed default name is shown.
		ComboBox engine = addComboBox(getString(R.string.search_engine), engineFile.exists() ? FileUtils.readFile(engineFile).split("=")[0] : "Yandex", titleParams, surface);
		engine.addItem("Yandex", new ActionRunnable(25));
		engine.addItem("Bing", new ActionRunnable(26));
		engine.addItem("Google", new ActionRunnable(27));
		engine.addItem("DuckDuckGo", new ActionRunnable(28));
		engine.addItem("Ecosia", new MiscActionTask(0));
		engine.addItem("Ekoru", new ActionRunnable(29));
		engine.addItem("Custom", new SettingsActionTask(this, 17));
		File agentFile = new File(FileUtils.backupRootDir, "UserAgent_Prefs");
		ComboBox agent = addComboBox(getString(R.string.user_agent), agentFile.exists() ? FileUtils.readFile(agentFile).split("=")[0] : "Mobile", titleParams, surface);
		String[] agents = {"Mobile", "Desktop", "Firefox Mobile", "Firefox", "Edge", "IOS", "Windows Phone", "GSM"};
		for (int i = 0; i < agents.length; i++) {
			// Agent i gets ActionRunnable 4 + i, so the eight names map to 4 through 11, the same
			// 4 and 5 the desktop-site switch uses; Custom goes to SettingsActionTask 15.
			agent.addItem(agents[i], new ActionRunnable(4 + i));
		}
		agent.addItem("Custom", new SettingsActionTask(this, 15));
		ComboBox toolbar = addComboBox(getString(R.string.toolbar_position), BrowserSettings.isToolbarHidden() ? "Top" : "Bottom", titleParams, surface);
		toolbar.addItem("Top", () -> { BrowserSettings.setToolbarMode(0); updateToolbar(); });
		toolbar.addItem("Bottom", () -> { BrowserSettings.setToolbarMode(1); updateToolbar(); });
		// Each task stores its action's number for AddressBarView.performAction (none stores 9 or 12).
		String[] gestures = {"None", "Back", "Forward", "Reload", "Home", "Tabs", "Page menu", "Close tab", "Find in page", "", "Copy URL", "Tab list", "", "New tab"};
		// swipes lists gesture indices in menu order, and item i shows gestures[swipes[i]], e.g. i
		// = 1 shows index 13, "New tab". Left item i runs ActionRunnable 12 + i (12 to 22). Right
		// items 0 to 5 run FlagActionTask 23 to 28, item 6 runs FlagActionTask 29, and items 7 to
		// 10 run ActionRunnable 0 to 3.
		int[] swipes = {0, 13, 1, 2, 3, 4, 5, 6, 11, 7, 8};
		// The stored modes index gestures directly, so they must lie between 0 and 13.
		ComboBox left = addComboBox(getString(R.string.swipe_left), gestures[BrowserSettings.swipeMode], titleParams, surface);
		ComboBox right = addComboBox(getString(R.string.swipe_right), gestures[BrowserSettings.swipeRightMode], titleParams, surface);
		for (int i = 0; i < swipes.length; i++) {
			left.addItem(gestures[swipes[i]], new ActionRunnable(12 + i));
			right.addItem(gestures[swipes[i]], i < 6 ? new FlagActionTask(23 + i) : i == 6 ? new FlagActionTask(29) : new ActionRunnable(i - 7));
		}
		// MiscActionTask 13 stores 2 again, as 6 does: one "Forward" item.
		int[] presses = {0, 7, 8, 13, 1, 2, 3, 4, 5, 6, 10, 11};
		// Math.max turns a negative stored mode into 0, "None"; the mode still has to stay at most
		// 13.
		ComboBox press = addComboBox(getString(R.string.long_press), gestures[Math.max(0, BrowserSettings.adbrPrhlMode)], titleParams, surface);
		for (int i = 0; i < presses.length; i++) {
			press.addItem(gestures[presses[i]], new MiscActionTask(1 + i));
		}

		// One field is both the home page and the custom home: its switch keeps or drops the
		// HOME_PAGE file, Save (ClickHandler 1) writes it.
		CustomHomeView home = new CustomHomeView(this);
		home.setOptionName(getString(R.string.home_page));
		home.applyStyle();
		home.setValue(BrowserSettings.homePage);
		// The switch shows on while the HOME_PAGE file exists.
		home.setActivated(getCustomHomeFile().exists());
		surface.addView(SettingsMenu.OptionFactory.Companion.createOptionView(menu.getFactory(), home.isActivated(), getString(R.string.custom_home), getString(R.string.custom_home_exp), new SwitchRunnable(1, home), new StorageDialogRunnable(this, home, 1), home));
		CustomHomeView downloads = new CustomHomeView(this);
		downloads.setOptionName(getString(R.string.download_folder));
		downloads.applyStyle();
		// The field stays empty unless saving downloads to a custom folder is turned on.
		downloads.setValue(BrowserSettings.isSaveDownloadsOnCustom() ? BrowserSettings.getSaveDownloadsOnCustomValue() : "");
		surface.addView(SettingsMenu.OptionFactory.Companion.createOptionView(menu.getFactory(), BrowserSettings.isSaveDownloadsOnCustom(), getString(R.string.custom_download_folder), getString(R.string.custom_download_folder_exp), new StorageDialogRunnable(this, downloads, 0), new FlagActionTask(18), downloads));
		app.layout.SettingsRow save = new app.layout.SettingsRow(getString(R.string.save), 15, this);
		save.setBackgroundResource(R.drawable.pressed_effect_round_cyan);
		save.setTextColor(0xffffffff);
		save.setOnClickListener(new ClickHandler(home, downloads, home, this));
		surface.addView(save);

		addSectionTitle(getString(R.string.browser_data), titleParams, surface);
		LinearLayout data = createSection();
		surface.addView(data);
		Ref.ObjectRef<LinearLayout> holder = new Ref.ObjectRef<>();
		// holder starts out holding the same section that is also passed directly to
		// DispatchRunnable.
		holder.element = data;
		new Thread(new DispatchRunnable(this, data, menu.getFactory(), holder)).start();
	}

	private ComboBox addComboBox(String title, String value, LinearLayout.LayoutParams titleParams, LinearLayout surface) {
		addSectionTitle(title, titleParams, surface);
		// The box gets overlayLayout as its first argument, and its text starts as the given
		// value.
		ComboBox box = new ComboBox(overlayLayout, this);
		box.setTextColor(StatusBarTheme.getAccentColor());
		box.setText(value);
		surface.addView(box);
		return box;
	}

	/** A row that edits a host list in a prompt; HostListWriter writes it (or deletes it) and reloads the lists. */
	private void addHostListRow(String title, File list, boolean whitelist, LinearLayout surface) {
		app.layout.SettingsRow row = new app.layout.SettingsRow(title, 15, this);
		// The prompt starts with the file's text, or empty when the file does not exist; on Save
		// the file and text go to HostListWriter on a new thread.
		row.setOnClickListener(v -> showPrompt(title, list.exists() ? FileUtils.readFile(list) : "", text -> {
			Ref.ObjectRef<File> file = new Ref.ObjectRef<>();
			file.element = list;
			new Thread(new app.tasks.HostListWriter(file, text, whitelist)).start();
		}));
		surface.addView(row);
	}

	public void closeSidePanel() {
		// Does nothing when no side panel is open; otherwise the panel leaves mainLayout and the
		// field is cleared.
		if (sidePanel != null) {
			mainLayout.removeView(sidePanel);
			sidePanel = null;
		}
	}

	/**
	 * The media inspector (page menu): the media the page loaded (SourcePanelTask, then the media
	 * elements features/inspector.js finds) and the page's images; each header toggles its list.
	 */
	public void openInspector() {
		LinearLayout panel = createPanelLayout();
		addTitle(getString(R.string.media_inspector), panel);
		TextView mediaHeader = createHeader("Media", panel);
		LinearLayout media = createSection();
		panel.addView(media);
		TextView imagesHeader = createHeader("Images", panel);
		LinearLayout images = createSection();
		panel.addView(images);
		// One CancelFlag is shared by the media loader and the images toggle.
		CancelFlag token = new CancelFlag();
		// mediaDialog and inspectorHost both name this panel, and imageLoader names the images
		// section.
		mediaDialog = panel;
		inspectorHost = panel;
		imageLoader = images;
		app.tasks.SourcePanelTask loadMedia = new app.tasks.SourcePanelTask(media, this, token);
		mediaHeader.setOnClickListener(new app.tasks.FunctionalClickListener(0, loadMedia));
		imagesHeader.setOnClickListener(new app.tasks.SwitchClickListener(images, this, token, 1));
		showPanel(wrapInScroll(panel));
		// The media list starts loading as soon as the panel opens; the images wait for a tap on
		// their header.
		loadMedia.invoke();
	}

	public void closeImageViewer() {
		// Does nothing when no viewer is open; otherwise it undoes the view and back action that
		// openImageViewer added.
		if (imageViewer != null) {
			overlayLayout.removeView(imageViewer);
			imageViewer = null;
			Dimens.pendingActions.remove(Dimens.pendingActions.size() - 1);
		}
	}

	public void onMenuClosed() {
	}

	public void handleLongClick() {
		// A long press opens the tab switcher list.
		openTabSwitcher();
	}

	public void RemoveTheAd(View view) {
		// A null or detached view is left alone; otherwise the view is removed from its parent.
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void setUp() {
		// setUp resets the tabs and shows the home pane.
		resetTabs();
	}

	/** Shows a full-screen panel over the home pane; back closes it. */
	private void showPanel(final View panel) {
		// panelView is the newest panel; ItemClickListener, CloseHomePage, EntryCallback and
		// refreshHistory read it to see whether a panel is open.
		panelView = panel;
		panel.setBackgroundColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
		overlayLayout.addView(panel, new ConstraintLayout.LayoutParams(-1, -1));
		Dimens.pendingActions.add(new Runnable() {
			@Override
			public void run() {
				// The action removes itself by identity, so it works wherever it sits in the list,
				// unlike closeImageViewer, which drops the last entry.
				Dimens.pendingActions.remove(this);
				overlayLayout.removeView(panel);
				// panelView is cleared only when no later panel replaced it, so closing an older
				// panel leaves the newer one recorded.
				if (panelView == panel) {
					panelView = null;
				}
			}
		});
	}

	private ScrollView wrapInScroll(View content) {
		ScrollView scroll = new ScrollView(this);
		scroll.addView(content);
		return scroll;
	}

	/* === Dialogs === */

	/** A one-field dialog; the entered text goes to the callback on Save. */
	public void showPrompt(String title, String value, ValueCallback<String> callback) {
		PopupDialog dialog = new PopupDialog(this);
		CustomHomeView field = new CustomHomeView(this);
		field.setOptionName(title);
		field.applyStyle();
		field.setValue(value);
		dialog.column.addView(field);
		app.layout.SettingsRow save = new app.layout.SettingsRow(getString(R.string.save), 0, this);
		// Save hands the callback, field, dialog and activity to DispatchRunnable mode 2, run at
		// once on the UI thread.
		save.setOnClickListener(v -> new DispatchRunnable(callback, field, dialog, this, 2).run());
		dialog.addButton(save);
		dialog.show(overlayLayout, null);
	}

	/** The download name dialog: the system download manager or the app's own queue. */
	public void showDownloadDialog(String name, String url, String userAgent, ValueCallback<String> nameCallback, Object referrer, Object unused, Runnable ownDownload) {
		PopupDialog dialog = new PopupDialog(this);
		CustomHomeView field = new CustomHomeView(this);
		field.setOptionName(name);
		field.applyStyle();
		field.setValue(name);
		dialog.column.addView(field);
		app.layout.SettingsRow save = new app.layout.SettingsRow(getString(R.string.save), 0, this);
		// Three cases, checked in order: a name callback wins, then ownDownload, and only with
		// neither does the dialog offer both the app's queue and the system manager. For example,
		// addBookmark passes no callback through startDownload, which always passes a null
		// ownDownload, so both buttons appear.
		if (nameCallback != null) {
			save.setOnClickListener(v -> new DispatchRunnable(nameCallback, field, dialog, this, 2).run());
		} else if (ownDownload != null) {
			save.setOnClickListener(v -> {
				dialog.dismiss();
				ownDownload.run();
			});
		} else {
			// The own queue (mode 1) keeps this value as the download's Referer, so it gets the page.
			save.setOnClickListener(v -> new DownloadRunnable(dialog, this, field, url, referrer == null ? null : referrer.toString()).run());
			app.layout.SettingsRow system = new app.layout.SettingsRow(getString(R.string.system_download), 0, this);
			// Only the system manager path gets the user agent.
			system.setOnClickListener(v -> new DownloadRunnable(this, field, url, userAgent, dialog).run());
			dialog.addButton(system);
		}
		// Buttons appear in the order they are added, so in the third case the system button comes
		// before Save.
		dialog.addButton(save);
		dialog.show(overlayLayout, null);
	}

	/** One field per item; Save stores each value in its item, then runs the action. */
	public void showFieldsDialog(ItemInfo[] items, Runnable action) {
		PopupDialog dialog = new PopupDialog(this);
		ArrayList<CustomHomeView> fields = new ArrayList<>();
		for (ItemInfo item : items) {
			CustomHomeView field = new CustomHomeView(this);
			field.setOptionName(item.label);
			field.applyStyle();
			field.setValue(item.value);
			dialog.column.addView(field);
			// fields fills in the same order as items, and DispatchRunnable mode 5 gets both
			// lists, so index i of one matches index i of the other.
			fields.add(field);
		}
		app.layout.SettingsRow save = new app.layout.SettingsRow(getString(R.string.save), 0, this);
		save.setOnClickListener(v -> new DispatchRunnable(dialog, items, fields, action, 5).run());
		dialog.addButton(save);
		dialog.show(overlayLayout, null);
	}

	public TextView addTitle(String title, ViewGroup parent) {
		TextView view = StyledTextView.createTitleView(this);
		view.setText(title);
		parent.addView(view);
		return view;
	}

	public void addSectionTitle(String title, LinearLayout.LayoutParams params, LinearLayout parent) {
		TextView view = new StyledTextView(this, StatusBarTheme.getAccentColor());
		view.setText(title);
		view.setLayoutParams(params);
		// The padding is the same on three sides, with only small space below, so the title sits
		// close to the control under it.
		view.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.smallSpace);
		parent.addView(view);
	}

	/* === Panel sections === */

	/** A column on the panel's colour (FileRowBuilder dims it through its background). */
	public LinearLayout createSection() {
		LinearLayout section = new LinearLayout(this);
		section.setOrientation(LinearLayout.VERTICAL);
		// Every section takes the current theme's panel colour at the moment it is built.
		section.setBackgroundColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
		return section;
	}

	public LinearLayout createPanelLayout() {
		LinearLayout layout = createSection();
		// createPanelLayout adds padding on every side, full width (-1) and wrap-content height
		// (-2).
		layout.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		return layout;
	}

	public TextView createHeader(String text, ViewGroup parent) {
		return addTitle(text, parent);
	}

	/** Lists a day folder's hosts (one file each, BrowserTask 7), or the history entries of one file, into the section. */
	public void populateSection(File file, LinearLayout section) {
		// A folder is handed to BrowserTask 7. A file is read whole and split on blank lines, e.g.
		// "a\nb\n\nc" gives two entries; EntryCallback stops taking entries once no panel is open.
		if (file.isDirectory()) {
			new Thread(new BrowserTask(this, section, file, 7)).start();
			return;
		}
		new Thread(new ParseEntriesTask(FileUtils.readFile(file).split("\n\n"), new EntryCallback(section, file))).start();
	}

	/**
	 * Lists the media elements features/inspector.js found, one "video URL" or "audio URL" a line:
	 * a tap downloads the source, a long press offers the player tab or another app (MediaLinkTask).
	 */
	public void populateSection(String text, BrowserTab tab, LinearLayout section) {
		if (text == null) {
			return;
		}
		String pageUrl = tab.webView.getUrl();
		// Newlines may arrive escaped as a backslash and an n; they become real newlines before
		// the split, and escaped slashes are undone per URL, e.g. "video a\/b.mp4" lists a/b.mp4.
		for (String line : text.replace("\\n", "\n").split("\n")) {
			// The limit of 2 keeps the first word as the kind and everything after the first space
			// as the URL; a line with no space is skipped.
			final String[] parts = line.trim().split(" ", 2);
			if (parts.length < 2) {
				continue;
			}
			final String url = parts[1].replace("\\/", "/");
			final TouchTrackingLayout row = new TouchTrackingLayout(this);
			TextView label = new StyledTextView(this, StatusBarTheme.getAccentColor());
			label.setText(parts[0] + "\n" + url);
			label.setPadding(Dimens.padding, Dimens.smallSpace, Dimens.padding, Dimens.smallSpace);
			row.addView(label);
			row.setBackgroundResource(R.drawable.pressed_effect);
			// A tap downloads the media with a name guessed from the URL and the page URL as
			// referrer; the mask of 64 is ignored by startDownload.
			row.setOnClickListener(v -> startDownload(this, android.webkit.URLUtil.guessFileName(url, null, null), url, null, null, pageUrl, 64));
			row.setOnLongClickListener(v -> {
				Ref.ObjectRef<String> type = new Ref.ObjectRef<>();
				type.element = parts[0];
				Ref.ObjectRef<String> attributes = new Ref.ObjectRef<>();
				attributes.element = "";
				Ref.BooleanRef audio = new Ref.BooleanRef();
				// The audio flag is true only when the kind is exactly "audio".
				audio.element = parts[0].equals("audio");
				new app.tasks.MediaLinkTask(row, this, url, type, attributes, audio).run();
				return true;
			});
			section.addView(row);
		}
	}

	/**
	 * Lists the images DispatchRunnable 8 collected ("src kind type" entries split by "|||eol|||");
	 * a tap opens the image viewer.
	 */
	public void populateLoadedSection(String text, BrowserTab tab, LinearLayout section) {
		// The section is cleared first, so calling this again replaces the list instead of
		// appending to it.
		section.removeAllViews();
		if (text == null) {
			return;
		}
		String pageUrl = tab.webView.getUrl();
		ArrayList<String> listed = new ArrayList<>();
		// The pipes are escaped because split takes a regex, so each entry ends at the literal
		// "|||eol|||"; the first space-separated word of an entry is its source.
		for (String entry : text.split("\\|\\|\\|eol\\|\\|\\|")) {
			final String url = entry.trim().split(" ")[0].replace("\\/", "/");
			// listed keeps first-seen order and drops empty and repeated URLs.
			if (url.isEmpty() || listed.contains(url)) {
				continue;
			}
			listed.add(url);
			final String name = android.webkit.URLUtil.guessFileName(url, null, null);
			// A tap hands PageOpenTask mode 0 the name, the URL twice and the page URL.
			addMediaEntry(url, name, "image", section, v -> new app.tasks.PageOpenTask(this, name, url, url, pageUrl, 0).run(), false, pageUrl);
		}
	}

	public void addMediaEntry(String url, String name, String kind, LinearLayout section, View.OnClickListener listener, boolean download, String pageUrl) {
		TextView row = new StyledTextView(this, StatusBarTheme.getAccentColor());
		// With a name the row shows two lines, the name and then the URL; otherwise it shows only
		// the URL.
		row.setText(name == null ? url : name + "\n" + url);
		row.setPadding(Dimens.padding, Dimens.smallSpace, Dimens.padding, Dimens.smallSpace);
		row.setBackgroundResource(R.drawable.pressed_effect);
		// With no listener a tap downloads, naming the file by name or, when that is null, by the
		// URL's last path segment.
		row.setOnClickListener(listener != null ? listener : v -> startDownload(this, name == null ? Uri.parse(url).getLastPathSegment() : name, url, null, null, pageUrl, 64));
		section.addView(row);
	}

	/** Called from PageUiTask's worker thread, so the row is added on the UI thread. */
	public void addDownloadEntry(String url, String lowerUrl, String name, String pageUrl, String userAgent, LinearLayout section) {
		runOnUiThread(() -> addMediaEntry(url, name, "", section, v -> startDownload(this, name, url, userAgent, null, pageUrl, 64), true, pageUrl));
	}

	/** Queues the row of one saved page (a folder with URL, TITLE, ICON and the page). */
	public void addSavedPage(File folder, ArrayList<Runnable> tasks) {
		File urlFile = new File(folder, "URL");
		File titleFile = new File(folder, "TITLE");
		// The files are read and the PageUiTask is built on the calling thread; the list gets a
		// Runnable that posts the row to the UI thread when it runs.
		String url = FileUtils.readFile(urlFile);
		Runnable row = new app.tasks.PageUiTask(this, new File(folder, "ICON"), FileUtils.readFile(titleFile), titleFile, urlFile, folder, url, 1);
		tasks.add(() -> runOnUiThread(row));
	}

	public void removeDownload(File folder, Runnable onDone) {
		// The folder is deleted first, then onDone runs, if one was given, on the same thread.
		FileUtils.deleteRecursively(folder);
		if (onDone != null) {
			onDone.run();
		}
	}

	/* === Files and folders === */

	public void openFile(File file, String mime) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			String type = mime == null || mime.isEmpty() ? MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString())) : mime;
			// FileProvider turns the file into a content URI under the authority package name +
			// ".files", and the read grant lets the receiving app open it; any failure, such as no
			// app for the type, is dropped.
			intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".files", file), type == null ? "*/*" : type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openArchive(File file, String url) {
		BrowserTab tab = getOrCreateTab();
		// The file is loaded in the current tab, or in a new one when no tab is in full view.
		tab.webView.loadUrl(Uri.fromFile(file).toString());
	}

	public void closeFileChooser() {
		// Answering null cancels the pending chooser; fileInput must be set, as it is used without
		// a check.
		fileInput.onReceiveValue(null);
		fileInput = null;
		MonumentWebView.fileChooserCallback = null;
	}

	public void chooseFile(String extension) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		// Any type can be picked, and request code 3 makes onActivityResult copy the chosen file
		// and restore it.
		startActivityForResult(intent, 3);
	}

	public File getDownloadDir() {
		// The folder is under the custom location when one is set, or otherwise under Download on
		// external storage; mkdirs runs on every call and does nothing once the folder exists.
		File dir = BrowserSettings.isSaveDownloadsOnCustom() ? new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "Orion") : new File(android.os.Environment.getExternalStorageDirectory(), "Download/Orion");
		dir.mkdirs();
		return dir;
	}

	/**
	 * downloadDirectory, getFilesFolder and backupDirectory all return the same folder as
	 * getDownloadDir.
	 */
	public File downloadDirectory() {
		return getDownloadDir();
	}

	public File getCustomHomeFile() {
		return new File(FileUtils.backupRootDir, "HOME_PAGE");
	}

	public File getFilesFolder() {
		return getDownloadDir();
	}

	public File backupDirectory() {
		return getDownloadDir();
	}

	public File getSnapshotFile() {
		return new File(getCacheDir(), "snapshot.png");
	}

	public File sessionFile() {
		return new File(FileUtils.backupRootDir, "session");
	}

	public File lastUrlFile() {
		return new File(FileUtils.backupRootDir, "lasturl");
	}

	/**
	 * TabSaveTask writes the shown tab's folder name here; the next start reopens that tab. A
	 * private session keeps its own beside its folders, so the normal one stays.
	 */
	public File getHistoryDir() {
		return BrowserSettings.offlineReady ? new File(FileUtils.tempDir.getParentFile(), "session") : sessionFile();
	}

	public File screenshotDir() {
		// Screenshots go to a subfolder of the download folder, which is created on each call.
		File dir = new File(getDownloadDir(), "Screenshots");
		dir.mkdirs();
		return dir;
	}

	/* === Window, data, threads === */

	public void enterFullscreen() {
		// isFullscreen tracks the window flag, and reloadSettings reads it to apply the flag
		// again.
		isFullscreen = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exitFullscreen() {
		isFullscreen = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void clearCookiesAndCache(boolean all) {
		// Cookies and web storage are cleared for every tab; the WebView resource cache is per
		// application, so clearing it through the current tab covers all tabs, with all deciding
		// whether disk files go too.
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
		if (currentTab != null && currentTab.webView != null) {
			currentTab.webView.clearCache(all);
		}
	}

	/**
	 * Theme index of the stored mode (BrowserSettings.getThemeMode): 0 Light, 1 Night, 2 Dark,
	 * 3 Automatic, which follows the system's night setting.
	 */
	public void applyThemeMode() {
		int mode = BrowserSettings.getThemeMode();
		if (mode == 3) {
			// Automatic maps to 2 (Dark) while the system is in night mode and to 0 (Light)
			// otherwise.
			mode = (getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES ? 2 : 0;
		}
		// Any mode other than 1 or 2 becomes 0, so an unknown stored value falls back to Light;
		// the accent index follows the theme index.
		StatusBarTheme.themeIndex = mode == 1 || mode == 2 ? mode : 0;
		StatusBarTheme.accentIndex = StatusBarTheme.themeIndex;
	}

	/** Re-themes the open tabs after a theme change. */
	public void updateLayout() {
		applyThemeMode();
		// Index 0 gets light system bars, and any other index gets dark bars for that index.
		if (StatusBarTheme.themeIndex == 0) {
			StatusBarTheme.applyLightBars(this);
		} else {
			StatusBarTheme.applyDarkBars(this, StatusBarTheme.themeIndex);
		}
		// A copy: worker threads (TabSaveTask) add to openTabs meanwhile.
		for (BrowserTab tab : new ArrayList<>(BrowserTab.openTabs)) {
			tab.themeIndex = StatusBarTheme.themeIndex;
			tab.applyTheme();
		}
		// The current tab gets the same index, even when the loop above has already covered it.
		if (currentTab != null) {
			currentTab.themeIndex = StatusBarTheme.themeIndex;
			currentTab.applyTheme();
		}
	}

	public void updateToolbar() {
		if (currentTab != null) {
			// Only the tab in full view gets the new toolbar position at once.
			currentTab.applyLayoutParams();
		}
	}

	public void prepareLayout() {
		updateLayout();
	}

	public void reloadContent() {
		if (currentTab != null && currentTab.webView != null) {
			currentTab.webView.reload();
		}
	}

	public void reloadSettings() {
		// Settings load asynchronously; full screen is set again right away from isFullscreen, not
		// from the loaded settings.
		BrowserSettings.loadSettingsAsync(this);
		if (isFullscreen) {
			enterFullscreen();
		}
	}

	public void applySettings() {
		updateLayout();
	}

	public void applySetting(boolean on) {
		// The flag is passed on to restartApp, which the low-RAM switch relies on.
		BrowserSettings.restartApp(this, on);
	}

	/** Lists the history anew in the open history panel (after "Clear history"). */
	public void refreshHistory() {
		// History is listed again only while its list is still inside the shown panel. The label
		// width is the screen minus three icons, e.g. 1080 − 3 × 144 = 648 pixels at 3× density.
		if (historyContainer != null && historyContainer.getParent() == panelView) {
			historyContainer.removeAllViews();
			new Thread(new ScanDownloadsTask(this, getString(R.string.today), screenWidth - Dimens.iconSize * 3)).start();
		}
	}

	/** Kept as the "noswipe" marker, read back in onCreate. */
	public void setSwipeEnabled(boolean enabled) {
		SwipeView.state = enabled ? 1 : 0;
		File marker = new File(FileUtils.backupRootDir, "noswipe");
		if (enabled) {
			marker.delete();
		} else {
			// Only whether the file exists matters to onCreate; the "1" it holds is never read.
			FileUtils.writeFile(marker, "1");
		}
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void enablePublicMode() {
		// Public mode only clears the desktop user agent flag.
		BrowserSettings.desktopUserAgent = false;
	}

	public void runDelayed(Runnable task, long delay) {
		// Both helpers post to the main-looper handler, so the task runs on the UI thread;
		// runDelayed waits delay milliseconds first.
		handler.postDelayed(task, delay);
	}

	public void runTask(Runnable task) {
		handler.post(task);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getListWidth() {
		// A list is as wide as the screen, the same as getScreenWidth.
		return screenWidth;
	}

	/** The tab a speed-dial tile opens in: the current one, or a new one on the home page. */
	public BrowserTab currentTab() {
		// Shares its name with the field but can create a tab, because it goes through
		// getOrCreateTab.
		return getOrCreateTab();
	}

	/* === Nested types === */

	/** A row that slides away sideways: past a trigger distance it runs action, a tap runs onclick. */
	public static class SwipeView extends RelativeLayout {
		/**
		 * The global swipe switch: 0 off, 1 on, read in onCreate and set by setSwipeEnabled.
		 */
		public static int state;
		private float lastX, lastY, deltaX, deltaY;
		private boolean disposed, wasfling;
		private Runnable action, onclick;
		private final float negativeDifferenceToTrigger, positiveDifferenceToTrigger;
		private final TouchCallback touch;
		private final GestureDetector gestures;

		public SwipeView(MainActivity activity, ConstraintLayout contentView) {
			super(activity);
			// The trigger distance is a third of the screen width either way, e.g. 360 px on a
			// 1080 px screen, so a drag beyond ±360 counts.
			positiveDifferenceToTrigger = activity.screenWidth / 3f;
			negativeDifferenceToTrigger = -positiveDifferenceToTrigger;
			touch = new SwipeTouchListener(this);
			gestures = new GestureDetector(activity, new TapGestureListener(this, 0));
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// The gesture detector and the touch listener both see every event; returning true
			// keeps this view receiving the rest of the gesture after the first touch.
			gestures.onTouchEvent(event);
			touch.onTouchDown(event);
			return true;
		}

		/**
		 * The drag state is private, so these accessors are the only way to reach it from outside
		 * the class.
		 */
		public float getLastX() { return lastX; }
		public void setLastX(float v) { lastX = v; }
		public float getLastY() { return lastY; }
		public void setLastY(float v) { lastY = v; }
		public float getDeltaX() { return deltaX; }
		public void setDeltaX(float v) { deltaX = v; }
		public float getDeltaY() { return deltaY; }
		public void setDeltaY(float v) { deltaY = v; }
		public boolean getDisposed() { return disposed; }
		public void setDisposed(boolean v) { disposed = v; }
		public boolean getWasfling() { return wasfling; }
		public void setWasfling(boolean v) { wasfling = v; }
		public Runnable getAction() { return action; }
		public void setAction(Runnable v) { action = v; }
		public Runnable getOnclick() { return onclick; }
		public void setOnclick(Runnable v) { onclick = v; }
		public float getNegativeDifferenceToTrigger() { return negativeDifferenceToTrigger; }
		public float getPositiveDifferenceToTrigger() { return positiveDifferenceToTrigger; }
	}

	public abstract static class GestureListenerBase extends GestureDetector.SimpleOnGestureListener {
	}

	/** The settings panel: a dimmed full-screen view with a scrolling surface that slides in. */
	public static class SidePanel extends RelativeLayout {
		private final ScrollView surfaceScroll;
		private final RelativeLayout surfaceBackground;
		private final LinearLayout surface;

		public SidePanel(MainActivity activity) {
			super(activity);
			setLayoutParams(new ConstraintLayout.LayoutParams(-1, -1));
			// The translucent black backdrop starts at alpha 0, so the panel stays invisible until
			// its alpha is raised.
			setBackgroundColor(0x66000000);
			setAlpha(0f);
			surfaceBackground = new RelativeLayout(activity);
			surfaceBackground.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			surfaceScroll = new ScrollView(activity);
			// The surface is the screen width, capped at 480 dp, e.g. a 1080 px phone at 3×
			// density gets 1080, since 480 dp is 1440 px there; it is pinned to the right edge.
			int width = Math.min(activity.screenWidth, Dimens.dpToPxInt(480));
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(width, -1);
			scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			surfaceScroll.setLayoutParams(scrollParams);
			// Column 3 of drawableSets is the surface background for the current theme.
			surfaceScroll.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][3]);
			surface = new LinearLayout(activity);
			surface.setOrientation(LinearLayout.VERTICAL);
			// ScrollView is a FrameLayout, so its child takes FrameLayout params: the capped width
			// and wrap-content height (-2), which lets it scroll.
			surface.setLayoutParams(new FrameLayoutParams(width));
			surfaceScroll.addView(surface);
			surfaceBackground.addView(surfaceScroll);
			addView(surfaceBackground);
			// Registering itself here is how openSettings finds the panel through sidePanel.
			activity.sidePanel = this;
		}

		public ScrollView getSurfaceScroll() { return surfaceScroll; }
		public RelativeLayout getSurfaceBackground() { return surfaceBackground; }
		public LinearLayout getSurface() { return surface; }

		private static final class FrameLayoutParams extends android.widget.FrameLayout.LayoutParams {
			FrameLayoutParams(int width) {
				super(width, -2);
			}
		}
	}

	public static class CancelFlag {
		/**
		 * The same flag object is handed to the inspector's loaders; isStopped reports cancelled,
		 * and reset clears it.
		 */
		public boolean cancelled;

		public void reset() {
			cancelled = false;
		}

		public boolean isStopped() {
			return cancelled;
		}
	}

	/** Progress of one part of a download. */
	public static class PartState {
		public boolean done, failed, stopped;
		public long downloaded;

		public void resumeFrom(long bytes) {
			// Resuming sets the byte count to start from and clears done and failed; stopped is
			// left as it was.
			downloaded = bytes;
			done = false;
			failed = false;
		}

		public void complete() {
			done = true;
		}
	}

	public static class ItemState {
		public boolean done;
	}

	public static class FontSizeState {
		public int sizeOffset;
	}

	public static class ItemInfo {
		public final String label;
		/**
		 * label stays fixed, while value is changed when the fields dialog saves.
		 */
		public String value;

		public ItemInfo(String label, String value) {
			this.label = label;
			this.value = value;
		}

		public String getValue() { return value; }
		public void setValue(String v) { value = v; }
	}

	public static class ZipExtractor {
		/** Unpacks every entry of the zip under destDir, keeping its folders. */
		public static void extract(File zip, String destDir) throws java.io.IOException {
			File dest = new File(destDir);
			try (ZipInputStream in = new ZipInputStream(new java.io.FileInputStream(zip))) {
				byte[] buffer = new byte[8192];
				for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
					File out = new File(dest, entry.getName());
					// An entry whose canonical path falls outside destDir, e.g. "../x", is
					// skipped.
					if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath())) {
						continue;
					}
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					// Parent folders are made for each file, since a file entry may come before
					// its folder entry or have none.
					out.getParentFile().mkdirs();
					try (FileOutputStream fos = new FileOutputStream(out)) {
						// Reading from the zip stream stops at the end of the current entry, so
						// each file gets only its own bytes.
						for (int n; (n = in.read(buffer)) > 0; ) {
							fos.write(buffer, 0, n);
						}
					}
				}
			}
		}
	}

	/** The source URL of a download, and the callback that takes an edited one. */
	public static class OnDownloadProgress {
		public String url;
		public ValueCallback callback;

		public void begin(String url) {
			this.url = url;
		}

		public void addListener(ValueCallback<?> listener) {
			callback = listener;
		}
	}

	/** Adds the parsed history entries of a day to its section. */
	public class EntryCallback implements ResultCallback {
		private final LinearLayout section;
		private final File file;

		public EntryCallback(LinearLayout section, File file) {
			this.section = section;
			this.file = file;
		}

		@Override
		public void addResult(LinkInfo link) {
			// Each parsed entry is added on the UI thread through TaskRunnable, with a new
			// ItemState for every entry.
			runOnUiThread(new app.tasks.TaskRunnable(MainActivity.this, new ItemState(), link, Dimens.padding, section, file));
		}

		@Override
		public boolean isStopped() {
			// Reports stopped once panelView is null, which happens when the shown panel's back
			// action closes it.
			return panelView == null;
		}
	}

	/** The grid of open tabs; its adapter shows one title per tab and a tap brings that tab up. */
	public static class TabsGrid extends GridView {
		public final BaseAdapter adapter;

		public TabsGrid(final MainActivity activity) {
			super(activity);
			adapter = new BaseAdapter() {
				@Override
				public int getCount() {
					// A null openTabs list counts as no tabs.
					return BrowserTab.openTabs == null ? 0 : BrowserTab.openTabs.size();
				}

				@Override
				public Object getItem(int position) {
					return BrowserTab.openTabs.get(position);
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// A new view is built for every position, showing the text of the tab's
					// controls; a tap brings that tab to full view.
					final BrowserTab tab = BrowserTab.openTabs.get(position);
					TextView view = new StyledTextView(activity, StatusBarTheme.getAccentColor());
					view.setText(tab.tabControls.getText());
					view.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
					view.setOnClickListener(v -> activity.showTab(tab));
					return view;
				}
			};
			setAdapter(adapter);
		}
	}

	public static class CloseAction implements Runnable {
		@Override
		public void run() {
		}
	}
}
