package br.marcelo.monumentbrowser;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;

import app.layout.CustomHomeView;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.StyledTextView;
import app.layout.TouchCallback;
import app.model.LinkInfo;
import app.tasks.ActivityActionListener;
import app.tasks.BrowserTask;
import app.tasks.DispatchRunnable;
import app.tasks.DownloadNameCallback;
import app.tasks.DownloadRunnable;
import app.tasks.FileListAdapter;
import app.tasks.FileUtils;
import app.tasks.KeyboardLayoutListener;
import app.tasks.MainActivityTask;
import app.tasks.MainActivityTask2;
import app.tasks.ParseEntriesTask;
import app.tasks.ResultCallback;
import app.tasks.ScanDownloadsTask;
import app.tasks.SectionClickListener;
import app.tasks.SettingsMenu;
import app.tasks.StatusBarTheme;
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
	public XCoherentTaber rootLayout, baseLayout;
	public ConstraintLayout overlayLayout;
	public ConstraintLayout mainLayout;
	public ConstraintLayout contentLayout;
	public ViewGroup controlsLayer;
	public XCoherentTaber coherentTaber;
	public LinearLayout tabContainer;
	public View tabBar, toolbarShadow;
	public EditText searchField;
	public AppBarLayout appBar;
	public View homeLogo, homeToolbar, homeExtraView, searchBar, navView;
	public ViewGroup homeView;
	public AutoCompleteTextView homeSearchBox, addressBar;
	public TabsGrid tabsView;
	public FileGridView fileGrid;
	public XGridLayout gridLayout;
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
	public ValueCallback<Uri[]> fileInput;
	public int fileChooserRequestCode = 2;
	public Object pendingCallback;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileScanner.instance = this;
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
		Dimens.iconTypeface = Typeface.createFromAsset(getAssets(), "fonts/MaterialIcons-Regular.ttf");
		screenWidth = Dimens.displayMetrics.widthPixels;
		screenHeight = Dimens.displayMetrics.heightPixels;
		contentWidth = screenWidth;
		cardWidth = Dimens.dpToPxInt(56);
		cardHeight = cardWidth;
		FileUtils.backupRootDir = getFilesDir();
		FileUtils.cookiesDir = new File(FileUtils.backupRootDir, "SpeedDialOffline");
		FileUtils.cookiesDir.mkdirs();
		FileUtils.pagesDir = new File(FileUtils.backupRootDir, "AdblockerListsOffline");

		setContentView(R.layout.activity_main);
		contentLayout = findViewById(R.id.contentLayout);
		mainLayout = findViewById(R.id.mainLayout);
		rootLayout = findViewById(R.id.rootLayout);
		coherentTaber = rootLayout;
		baseLayout = rootLayout;
		tabsView = new TabsGrid(this);
		overlayLayout = findViewById(R.id.overlayLayout);
		controlsLayer = overlayLayout;
		homeView = findViewById(R.id.homeView);
		homeToolbar = findViewById(R.id.homeToolbar);
		homeLogo = findViewById(R.id.homeLogo);
		searchBar = homeToolbar;
		navView = findViewById(R.id.navView);
		appBar = findViewById(R.id.appBar);
		toolbarShadow = findViewById(R.id.toolbarShadow);
		loadingOverlay = findViewById(R.id.loadingOverlay);
		tabBar = navView;
		gridLayout = findViewById(R.id.speedDial);
		// The home search box is the bar EditorActionHandler and UrlFocusListener read.
		addressBar = findViewById(R.id.HOME_SEARCH_BOX);
		TextView downloads = findViewById(R.id.CONTROL_DOWNLOADS);
		TextView settings = findViewById(R.id.CONTROL_SETTINGS);
		TextView exit = findViewById(R.id.CONTROL_EXIT);
		TextView newTab = findViewById(R.id.NewTab_LargeScreen);
		for (TextView glyph : new TextView[] {downloads, settings, exit, newTab}) {
			glyph.setTypeface(Dimens.iconTypeface);
		}

		// A VIEW intent carries its link as data; the start-up reads the "url" extra.
		if (getIntent().getData() != null && !getIntent().hasExtra("url")) {
			getIntent().putExtra("url", getIntent().getDataString());
		}
		GLOBAL_LAYOUT_OBSERVER = new KeyboardLayoutListener(this, contentLayout);
		Ref.IntRef theme = new Ref.IntRef();
		theme.element = StatusBarTheme.themeIndex;
		new Thread(new ThemeApplyRunnable(this, theme, newTab, downloads, settings, exit)).start();
		new Thread(new MainActivityTask(this, 11)).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		String url = intent.hasExtra("url") ? intent.getStringExtra("url") : intent.getDataString();
		if (url != null) {
			openUrlInNewTab(this, url, BrowserTab.currentTimestamp());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		active = true;
	}

	@Override
	protected void onPause() {
		active = false;
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// Overlays register their closing action here and remove it when they run.
		if (!Dimens.pendingActions.isEmpty()) {
			Dimens.pendingActions.get(Dimens.pendingActions.size() - 1).run();
			return;
		}
		if (currentTab != null) {
			if (!currentTab.tabHistory.goBack()) {
				currentTab.minimize();
			}
			return;
		}
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int request, int result, Intent data) {
		super.onActivityResult(request, result, data);
		if (request == fileChooserRequestCode) {
			if (fileInput != null) {
				Uri uri = result == RESULT_OK && data != null ? data.getData() : null;
				fileInput.onReceiveValue(uri == null ? null : new Uri[] {uri});
				fileInput = null;
			}
		} else if (request == 3 && result == RESULT_OK && data != null && data.getData() != null) {
			// A chosen backup is copied to a temporary file, then restored as FolderTask mode 1 does.
			try {
				File copy = new File(getCacheDir(), "restore.fluxo");
				try (InputStream in = getContentResolver().openInputStream(data.getData());
						FileOutputStream out = new FileOutputStream(copy)) {
					byte[] buffer = new byte[8192];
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
		return name.replaceAll("[\\\\/:*?\"<>|\\n\\r\\t]", "_").trim();
	}

	/** Gives the name the extension of the URL when it has none, e.g. "clip" + ".../a.mp4" → "clip.mp4". */
	public static String adjustExtension(String name, String lowerUrl) {
		if (name.contains(".")) {
			return name;
		}
		String extension = MimeTypeMap.getFileExtensionFromUrl(lowerUrl);
		return extension == null || extension.isEmpty() ? name : name + "." + extension;
	}

	/** Asks for the file name, then queues the download (the mask of the Kotlin default call is ignored). */
	public static void startDownload(MainActivity activity, String fileName, String url, String userAgent, ValueCallback<String> nameCallback, String referrer, int mask) {
		activity.showDownloadDialog(fileName, url, userAgent, nameCallback, referrer, null, null);
	}

	public static void openImageViewer(final MainActivity activity, String name, String url, String thumbUrl, Object unused, String pageUrl, int mask) {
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
				File cached = FileUtils.fetchCachedImage(url, url);
				android.graphics.Bitmap bitmap = android.graphics.BitmapFactory.decodeFile(cached.getPath());
				activity.runOnUiThread(() -> image.setImageBitmap(bitmap));
			} catch (Exception ignored) {
			}
		}).start();
	}

	/** Opens the URL in a new tab named by token (its folder under FileUtils.tempDir) and shows it. */
	public static void openUrlInNewTab(MainActivity activity, String url, String token) {
		BrowserTab tab = new BrowserTab(activity, token);
		tab.tabStrip = activity.coherentTaber;
		tab.tabContainer = activity.mainLayout;
		tab.navigate(url);
		tab.refreshLayout();
		activity.refreshTabs();
	}

	/** Saves the page as a bookmark file ("title\nurl") in the bookmarks folder. */
	public static void addBookmark(MainActivity activity, String title, String url, Object unused, Object unused2) {
		File dir = FileUtils.iconsDir;
		dir.mkdirs();
		FileUtils.writeFile(new File(dir, sanitizeFileName(Uri.parse(url).getHost() + "_" + System.currentTimeMillis())), title + "\n" + url);
		BrowserSettings.BookmarkCache.loadBookmarkTitles();
	}

	public static String formatTime(Calendar calendar) {
		return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(calendar.getTime());
	}

	public static String getDayLabel(Calendar calendar) {
		return new SimpleDateFormat("EEEE", Locale.getDefault()).format(calendar.getTime());
	}

	public static File webViewDir() {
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
		BrowserTab tab = new BrowserTab(this);
		tab.tabStrip = coherentTaber;
		tab.tabContainer = mainLayout;
		return tab;
	}

	public BrowserTab getOrCreateTab() {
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
		if (tab == null) {
			currentTab = null;
			rootLayout.setVisibility(View.VISIBLE);
			return;
		}
		tab.refreshLayout();
	}

	public void hideCurrentTab() {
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
		new Thread(new MainActivityTask(this, 10)).start();
	}

	public void updateTabView(Object unused) {
		refreshTabs();
	}

	public void refreshTabs() {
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

	public void refreshMenu() {
		refreshTabs();
	}

	public void refresh() {
		openTabSwitcher();
	}

	public void afterLayout(Runnable action) {
		if (action != null) {
			contentLayout.post(action);
		}
	}

	/* === Navigation === */

	public void loadPage(String url, String title) {
		getOrCreateTab().navigate(url);
	}

	/** Hides the home pane so the tab in full view shows. */
	public void CloseHomePage(Object unused) {
		rootLayout.setVisibility(View.GONE);
	}

	/* === Panels and menus === */

	public void openMainMenu() {
		openTabSwitcher();
	}

	public void openTabSwitcher() {
		rootLayout.setVisibility(View.VISIBLE);
		if (currentTab != null) {
			currentTab.minimize();
		}
	}

	/** The bookmarks grid under a "new folder" row (MainActivityTask2 11); 12 lists the folder. */
	public void openBookmarks() {
		FileGridView grid = new FileGridView(this);
		fileGrid = grid;
		LinearLayout panel = createSection();
		app.layout.SettingsRow newFolder = new app.layout.SettingsRow(0xE2CC, this, getString(R.string.new_folder));
		newFolder.clickAction = new app.layout.RunnableWrapper(new MainActivityTask2(this, 11));
		panel.addView(newFolder);
		panel.addView(grid, new LinearLayout.LayoutParams(-1, -1));
		showPanel(panel);
		new Thread(new MainActivityTask2(this, 12)).start();
	}

	/** One section per day (today's named "Today"), its labels as wide as the panel allows. */
	public void openHistory() {
		LinearLayout list = createPanelLayout();
		historyContainer = list;
		showPanel(wrapInScroll(list));
		new Thread(new ScanDownloadsTask(this, getString(R.string.today), screenWidth - Dimens.iconSize * 3)).start();
	}

	/** The saved pages, one row each (ZoomResetTask 3); a removed row leaves surfaceContainer. */
	public void openSavedPages() {
		LinearLayout list = createPanelLayout();
		savedPagesLayout = list;
		surfaceContainer = list;
		iconsView = list;
		showPanel(wrapInScroll(list));
		Ref.ObjectRef<ArrayList<Runnable>> loaders = new Ref.ObjectRef<>();
		loaders.element = new ArrayList<>();
		new Thread(new ZoomResetTask(3, this, loaders)).start();
	}

	public void openDownloads(Object unused) {
		RecyclerView list = new RecyclerView(this);
		list.setLayoutManager(new LinearLayoutManager(this));
		downloadsList = list;
		showPanel(list);
		Ref.IntRef padding = new Ref.IntRef();
		new Thread(new BrowserTask(this, "", padding, 3)).start();
	}

	public void openSettings() {
		new SettingsMenu().buildMenu(this);
	}

	public void closeSidePanel() {
		if (sidePanel != null) {
			mainLayout.removeView(sidePanel);
			sidePanel = null;
		}
	}

	public void closeImageViewer() {
		if (imageViewer != null) {
			overlayLayout.removeView(imageViewer);
			imageViewer = null;
			Dimens.pendingActions.remove(Dimens.pendingActions.size() - 1);
		}
	}

	public void onMenuClosed() {
	}

	public void handleLongClick() {
		openTabSwitcher();
	}

	public void RemoveTheAd(View view) {
		if (view != null && view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
	}

	public void setUp() {
		resetTabs();
	}

	/** Shows a full-screen panel over the home pane; back closes it. */
	private void showPanel(final View panel) {
		panelView = panel;
		panel.setBackgroundColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
		overlayLayout.addView(panel, new ConstraintLayout.LayoutParams(-1, -1));
		Dimens.pendingActions.add(new Runnable() {
			@Override
			public void run() {
				Dimens.pendingActions.remove(this);
				overlayLayout.removeView(panel);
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
		if (nameCallback != null) {
			save.setOnClickListener(v -> new DispatchRunnable(nameCallback, field, dialog, this, 2).run());
		} else if (ownDownload != null) {
			save.setOnClickListener(v -> {
				dialog.dismiss();
				ownDownload.run();
			});
		} else {
			save.setOnClickListener(v -> new DownloadRunnable(dialog, this, field, url, userAgent).run());
		}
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
		view.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.smallSpace);
		parent.addView(view);
	}

	/* === Panel sections === */

	public LinearLayout createSection() {
		LinearLayout section = new LinearLayout(this);
		section.setOrientation(LinearLayout.VERTICAL);
		return section;
	}

	public LinearLayout createPanelLayout() {
		LinearLayout layout = createSection();
		layout.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
		layout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
		layout.setBackgroundColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
		return layout;
	}

	public TextView createHeader(String text, ViewGroup parent) {
		return addTitle(text, parent);
	}

	/** Lists the history entries of a day folder (one file per host), or of one file, into the section. */
	public void populateSection(File file, LinearLayout section) {
		File[] files = file.isDirectory() ? file.listFiles() : new File[] {file};
		for (File entries : files) {
			new Thread(new ParseEntriesTask(FileUtils.readFile(entries).split("\n\n"), new EntryCallback(section, entries))).start();
		}
	}

	public void populateSection(String json, BrowserTab tab, LinearLayout section) {
		populateLoadedSection(json, tab, section);
	}

	public void populateLoadedSection(String text, BrowserTab tab, LinearLayout section) {
		section.removeAllViews();
		if (text == null) {
			return;
		}
		for (String line : text.replace("\\n", "\n").replace("\"", "").split("\n")) {
			if (!line.trim().isEmpty()) {
				addMediaEntry(line.trim(), null, "", section, null, false, tab.webView.getUrl());
			}
		}
	}

	public void addMediaEntry(String url, String name, String kind, LinearLayout section, View.OnClickListener listener, boolean download, String pageUrl) {
		TextView row = new StyledTextView(this, StatusBarTheme.getAccentColor());
		row.setText(name == null ? url : name + "\n" + url);
		row.setPadding(Dimens.padding, Dimens.smallSpace, Dimens.padding, Dimens.smallSpace);
		row.setBackgroundResource(R.drawable.pressed_effect);
		row.setOnClickListener(listener != null ? listener : v -> startDownload(this, name == null ? Uri.parse(url).getLastPathSegment() : name, url, null, null, pageUrl, 64));
		section.addView(row);
	}

	public void addDownloadEntry(String url, String lowerUrl, String name, String pageUrl, String userAgent, LinearLayout section) {
		addMediaEntry(url, name, "", section, v -> startDownload(this, name, url, userAgent, null, pageUrl, 64), true, pageUrl);
	}

	/** Queues the row of one saved page (a folder with URL, TITLE, ICON and the page). */
	public void addSavedPage(File folder, ArrayList<Runnable> tasks) {
		File urlFile = new File(folder, "URL");
		File titleFile = new File(folder, "TITLE");
		String url = FileUtils.readFile(urlFile);
		Runnable row = new app.tasks.PageUiTask(this, new File(folder, "ICON"), FileUtils.readFile(titleFile), titleFile, urlFile, folder, url, 1);
		tasks.add(() -> runOnUiThread(row));
	}

	public void removeDownload(File folder, Runnable onDone) {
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
			intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception ignored) {
		}
	}

	public void openArchive(File file, String url) {
		BrowserTab tab = getOrCreateTab();
		tab.webView.loadUrl(Uri.fromFile(file).toString());
	}

	public void closeFileChooser() {
		fileInput.onReceiveValue(null);
		fileInput = null;
	}

	public void chooseFile(String extension) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("*/*");
		startActivityForResult(intent, 3);
	}

	public File getDownloadDir() {
		File dir = BrowserSettings.isSaveDownloadsOnCustom() ? new File(BrowserSettings.getSaveDownloadsOnCustomValue(), "Orion") : new File(android.os.Environment.getExternalStorageDirectory(), "Download/Orion");
		dir.mkdirs();
		return dir;
	}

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

	public File getHistoryDir() {
		return FileUtils.bookmarksDir;
	}

	public File screenshotDir() {
		File dir = new File(getDownloadDir(), "Screenshots");
		dir.mkdirs();
		return dir;
	}

	/* === Window, data, threads === */

	public void enterFullscreen() {
		isFullscreen = true;
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void exitFullscreen() {
		isFullscreen = false;
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public void clearCookiesAndCache(boolean all) {
		CookieManager.getInstance().removeAllCookies(null);
		WebStorage.getInstance().deleteAllData();
		if (currentTab != null && currentTab.webView != null) {
			currentTab.webView.clearCache(all);
		}
	}

	/** Re-themes the open tabs after a theme change (a copy: tab threads change the list). */
	public void updateLayout() {
		for (BrowserTab tab : new ArrayList<>(BrowserTab.openTabs)) {
			tab.themeIndex = StatusBarTheme.themeIndex;
			tab.applyTheme();
		}
		if (currentTab != null) {
			currentTab.themeIndex = StatusBarTheme.themeIndex;
			currentTab.applyTheme();
		}
	}

	public void updateToolbar() {
		if (currentTab != null) {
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
		BrowserSettings.loadSettingsAsync(this);
	}

	public void applySettings() {
		updateLayout();
	}

	public void applySetting(boolean on) {
		BrowserSettings.restartApp(this, false);
	}

	public void refreshHistory() {
	}

	public void setSwipeEnabled(boolean enabled) {
		SwipeView.state = enabled ? 1 : 0;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
	}

	public void setPendingCallback(Object callback) {
		pendingCallback = callback;
	}

	public void enablePublicMode() {
		BrowserSettings.desktopUserAgent = false;
	}

	public void runDelayed(Runnable task, long delay) {
		handler.postDelayed(task, delay);
	}

	public void runTask(Runnable task) {
		handler.post(task);
	}

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getListWidth() {
		return screenWidth;
	}

	/** The tab a speed-dial tile opens in: the current one, or a new one on the home page. */
	public BrowserTab currentTab() {
		return getOrCreateTab();
	}

	/* === Nested types === */

	/** A row that slides away sideways: past a trigger distance it runs action, a tap runs onclick. */
	public static class SwipeView extends RelativeLayout {
		public static int state;
		private float lastX, lastY, deltaX, deltaY;
		private boolean disposed, wasfling;
		private Runnable action, onclick;
		private final float negativeDifferenceToTrigger, positiveDifferenceToTrigger;
		private final TouchCallback touch;
		private final GestureDetector gestures;

		public SwipeView(MainActivity activity, ConstraintLayout contentView) {
			super(activity);
			positiveDifferenceToTrigger = activity.screenWidth / 3f;
			negativeDifferenceToTrigger = -positiveDifferenceToTrigger;
			touch = new SwipeTouchListener(this);
			gestures = new GestureDetector(activity, new TapGestureListener(this, 0));
		}

		@Override
		public boolean onInterceptTouchEvent(MotionEvent event) {
			return true;
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			gestures.onTouchEvent(event);
			touch.onTouchDown(event);
			return true;
		}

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
		private final RelativeLayout xsurface;
		private final LinearLayout surface;

		public SidePanel(MainActivity activity) {
			super(activity);
			setLayoutParams(new ConstraintLayout.LayoutParams(-1, -1));
			setBackgroundColor(0x66000000);
			setAlpha(0f);
			xsurface = new RelativeLayout(activity);
			xsurface.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
			surfaceScroll = new ScrollView(activity);
			int width = Math.min(activity.screenWidth, Dimens.dpToPxInt(480));
			RelativeLayout.LayoutParams scrollParams = new RelativeLayout.LayoutParams(width, -1);
			scrollParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			surfaceScroll.setLayoutParams(scrollParams);
			surfaceScroll.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][3]);
			surface = new LinearLayout(activity);
			surface.setOrientation(LinearLayout.VERTICAL);
			surface.setLayoutParams(new FrameLayoutParams(width));
			surfaceScroll.addView(surface);
			xsurface.addView(surfaceScroll);
			addView(xsurface);
			activity.sidePanel = this;
		}

		public ScrollView getSurfaceScroll() { return surfaceScroll; }
		public RelativeLayout getXsurface() { return xsurface; }
		public LinearLayout getSurface() { return surface; }

		private static final class FrameLayoutParams extends android.widget.FrameLayout.LayoutParams {
			FrameLayoutParams(int width) {
				super(width, -2);
			}
		}
	}

	public static class CancelFlag {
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
					if (!out.getCanonicalPath().startsWith(dest.getCanonicalPath())) {
						continue;
					}
					if (entry.isDirectory()) {
						out.mkdirs();
						continue;
					}
					out.getParentFile().mkdirs();
					try (FileOutputStream fos = new FileOutputStream(out)) {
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
			runOnUiThread(new app.tasks.TaskRunnable(MainActivity.this, new ItemState(), link, Dimens.padding, section, file));
		}

		@Override
		public boolean isStopped() {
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
