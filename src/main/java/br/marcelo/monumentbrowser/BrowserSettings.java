/*
 * Keeps the browser's settings in static fields and saves each one under FileUtils.backupRootDir.
 * Most settings are marker files, where the file existing means a flag is on or off; the rest are
 * small text files that hold a number or a string. Startup calls initStorage to point the storage
 * directories, then loadSettingsAsync, whose background threads read those files back into the
 * fields and register page scripts. The setters update a field, write or delete its file, and
 * often push the change into each tab of BrowserTab.openTabs or into BrowserTab.activeScripts,
 * posting view work to the UI thread. loadFilterLists joins the filter files into filterRuleLines,
 * and parseFilterRules sorts those lines into the MonumentWebView lookup tables, calling
 * loadWhitelist on the way.
 */
package br.marcelo.monumentbrowser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.webkit.CookieManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import app.layout.Dimens;
import app.layout.ImageTextCard;
import android.Manifest;
import androidx.webkit.WebViewFeature;
import app.tasks.ZoomLevelRestorer;
import app.tasks.FileUtils;
import app.tasks.DownloadDirs;
import app.tasks.MediaPlaybackUpdater;
import app.tasks.RefreshActionButtonsTask;

/**
 * Every member is static, so this class holds process-wide state that any thread can reach;
 * loadSettingsAsync writes many of these fields from background threads after startup.
 */
public final class BrowserSettings {
    /**
     * setHomePage falls back to this value when it is given a string shorter than three
     * characters.
     */
    public static String defaultHomePage = "https://yandex.com";
    /**
     * List 1 is on by default; setAdBlockList1 stores the off state as the ADBL1 marker file.
     */
    public static boolean adBlockList1Enabled = true;
    /**
     * loadFilterLists appends the strict list only while this field is true; the field, not the
     * ADBL2 file, is what it reads.
     */
    public static boolean adBlockList2Enabled = true;
    /**
     * Filled from the .olwa marker by the third startup thread; isAntisocialEnabled checks a
     * different file (.antisocial) each time it is called.
     */
    public static boolean antisocialEnabled;
    public static int maxTabs = 25;
    public static boolean autoplayDisabled = false;
    public static boolean blockImages = false;
    public static boolean historyDisabled = false;
    public static boolean sessionFlag = false;
    public static boolean javaScriptEnabled = true;
    public static boolean desktopUserAgent = false;
    public static boolean popupBlocked = false;
    /**
     * A percentage in which 100 means no scaling; setZoomLevel snaps anything from 95 to 105 to
     * 100.
     */
    public static int zoomLevel = 100;
    public static String homePage = "https://yandex.com";
    /**
     * isToolbarHidden treats 0 as hidden; setToolbarMode stores 0 as the TOOLBAR_Prefsx marker and
     * 1 as its absence.
     */
    public static int toolbarMode = 1;
    /**
     * -1 means not read yet; getThemeMode loads the value from Theme_Prefs on first use and caches
     * it here.
     */
    public static int themeMode = -1;
    /**
     * loadSettingsAsync reads 0 when Adbr_Swipe is missing, and setAdbrSwipe deletes the file for
     * 0, so 0 round-trips as a missing file.
     */
    public static int swipeMode = 0;
    /**
     * loadSettingsAsync uses 1 when Adbr_SwipeRight is missing, so the startup value differs from
     * this initializer until the load runs.
     */
    public static int swipeRightMode = 0;
    /**
     * loadSettingsAsync sets this to -1 when the Adbr_prhl file is missing.
     */
    public static int adbrPrhlMode = 0;
    /**
     * Sized by loadSettingsAsync from lowRamMode and the maximum heap: 7 in low-RAM mode, 5
     * otherwise.
     */
    public static int maxCacheSize = 5;
    public static boolean superCacheEnabled = false;
    /**
     * Raw filter lines built by loadFilterLists; parseFilterRules reads them and then sets this
     * field to null.
     */
    public static String[] filterRuleLines = new String[0];
    public static boolean tabsVisible = true;
    /**
     * Holds the inverse of the argument last given to setNestedScrolling; the nestscroll marker
     * file exists while nested scrolling is off.
     */
    public static boolean nestscroll = true;
    public static boolean lowRamMode = false;
    /**
     * Set only when lowRamMode is false and the maximum heap is under 500,000,000 bytes.
     */
    public static boolean lowMemoryLimit = false;
    /**
     * loadSettingsAsync raises this to 100 in low-RAM mode or to 50 on a large heap; otherwise it
     * stays at 30.
     */
    public static int maxHistorySize = 30;
    /**
     * initStorage resets this to false, and while it is false loadSettingsAsync empties the app
     * cache directory.
     */
    public static boolean offlineReady = false;
    public static boolean desktopSiteFlag = false;
    public static boolean askBeforePopups = false;
    /**
     * initStorage replaces this data directory with the session directory named below when that
     * one exists.
     */
    public static String webViewDirName = "app_webview";
    public static String webViewSessionDirName = "app_webview_session";
    public static boolean autoPipEnabled = false;
    /**
     * Defaults to true, but loadSettingsAsync sets it from the popout marker in the parent of the
     * backup root, so a missing file turns it off.
     */
    public static boolean popoutBlocked = true;
    public static boolean floatingTabNoticeSeen = false;
    public static boolean scrollToolbar = true;
    public static boolean detachTabPane = false;
    /** How many TabPauser rounds pass before a tab shown in full view is back in openTabs. */
    public static int tabRestoreDelay = 0;
    public static int statusBarHeight = 0;
    /** Set while ResourceUpdater builds the filter rules, so only one run does it. */
    public static boolean filterRulesLoading = false;
    public static String pendingUrl = "";

    /**
     * url is the prefix that a search query is appended to; setSearchEngine and loadSettingsAsync
     * keep only the text after the first '=' of the stored "label=prefix" string.
     */
    public static final class SearchEngine {
        public static String url = "https://yandex.com/search/touch/?text=";
    }

    /**
     * Must run before loadSettingsAsync, which creates appDataDir and bookmarksDir from the File
     * objects set here. Only tempDir is created on this thread.
     */
    public static void initStorage(final MainActivity mainActivity) {
        offlineReady = false;
        FileUtils.tempDir = new File(FileUtils.backupRootDir, "RecentTabsOffline");
        if (!FileUtils.tempDir.exists()) {
            FileUtils.tempDir.mkdirs();
        }
        FileUtils.bookmarksDir = new File(FileUtils.backupRootDir, "BrowseHistoryOffline");
        FileUtils.appDataDir = new File(FileUtils.backupRootDir, "SavedDataOffline");
        // When a session WebView directory exists, it takes the place of the main one: the old
        // main directory is deleted, then the session directory is renamed onto its path.
        File file = new File(mainActivity.getCacheDir().getParentFile(), webViewSessionDirName);
        if (file.exists()) {
            File file2 = new File(mainActivity.getCacheDir().getParentFile(), webViewDirName);
            if (file2.exists()) {
                FileUtils.deleteRecursively(file2);
                // The new File object has the same path as before; the target has to be empty
                // before renameTo moves the session directory there.
                file2 = new File(mainActivity.getCacheDir().getParentFile(), webViewDirName);
            }
            file.renameTo(file2);
        }
        // Creating the dated download directory does file I/O, so it runs on its own thread and
        // initStorage returns without waiting.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                DownloadDirs.createTodayDir();
            }
        }).start();
    }

    /**
     * Starts three independent threads and returns at once. Callers cannot assume any field below
     * has been loaded when this method returns, and the threads finish in no fixed order.
     */
    public static void loadSettingsAsync(final MainActivity mainActivity) {
        new Thread(new Runnable() {
            @Override
            public final void run() {
                // If any step here throws, the exception is swallowed and the remaining mkdirs
                // calls are skipped.
                try {
                    FileUtils.imageCacheDir = new File(FileUtils.backupRootDir, "DomainIconOffline");
                    FileUtils.downloadsDir = new File(FileUtils.backupRootDir, "SavedPagesOffline");
                    FileUtils.iconsDir = new File(FileUtils.backupRootDir, "BookmarksOffline");
                    if (!FileUtils.imageCacheDir.exists()) {
                        FileUtils.imageCacheDir.mkdirs();
                    }
                    if (!FileUtils.appDataDir.exists()) {
                        FileUtils.appDataDir.mkdirs();
                    }
                    if (!FileUtils.downloadsDir.exists()) {
                        FileUtils.downloadsDir.mkdirs();
                    }
                    if (!FileUtils.bookmarksDir.exists()) {
                        FileUtils.bookmarksDir.mkdirs();
                    }
                    if (!FileUtils.iconsDir.exists()) {
                        FileUtils.iconsDir.mkdirs();
                    }
                } catch (Exception e) {
                }
                try {
                    File file = new File(FileUtils.backupRootDir, "JAVASCRIPT_Prefs");
                    File file2 = new File(FileUtils.backupRootDir, "SearchEngine_Prefs");
                    // The JAVASCRIPT_Prefs marker stores the disabled state, so its absence means
                    // JavaScript is on.
                    javaScriptEnabled = !file.exists();
                    if (file2.exists()) {
                        String readFile = FileUtils.readFile(file2);
                        SearchEngine.url = readFile.substring(readFile.indexOf("=") + 1);
                    }
                    blockImages = new File(FileUtils.backupRootDir, "blockimages").exists();
                    autoplayDisabled = new File(FileUtils.backupRootDir, "disautoplay").exists();
                    File file3 = new File(FileUtils.backupRootDir, "HOME_PAGE");
                    if (file3.exists()) {
                        homePage = FileUtils.readFile(file3);
                    }
                    popupBlocked = new File(FileUtils.backupRootDir, "pop").exists();
                    floatingTabNoticeSeen = new File(FileUtils.backupRootDir, "popxntc").exists();
                    askBeforePopups = new File(FileUtils.backupRootDir, "stpx").exists();
                    // This marker lives one level above the backup root, unlike the other settings
                    // files.
                    popoutBlocked = new File(FileUtils.backupRootDir.getParentFile(), "popout").exists();
                    File file4 = new File(FileUtils.backupRootDir, "Adbr_Swipe");
                    // A non-numeric file makes parseInt throw. That ends this whole try block, so
                    // every setting after this line keeps its default.
                    swipeMode = !file4.exists() ? 0 : Integer.parseInt(FileUtils.readFile(file4));
                    File file5 = new File(FileUtils.backupRootDir, "Adbr_SwipeRight");
                    swipeRightMode = !file5.exists() ? 1 : Integer.parseInt(FileUtils.readFile(file5));
                    File file6 = new File(FileUtils.backupRootDir, "Adbr_prhl");
                    adbrPrhlMode = !file6.exists() ? -1 : Integer.parseInt(FileUtils.readFile(file6));
                    // autoPipPrefs stores the off state, so auto picture-in-picture is on when the
                    // file is missing.
                    autoPipEnabled = !new File(FileUtils.backupRootDir, "autoPipPrefs").exists();
                    historyDisabled = new File(FileUtils.backupRootDir, ".disablehistory").exists();
                    // The tabsv marker stores the hidden state.
                    tabsVisible = !new File(FileUtils.backupRootDir, "tabsv").exists();
                    superCacheEnabled = new File(FileUtils.backupRootDir, ".sprcx").exists();
                    // The viewport script is created and added to activeScripts on each run of
                    // this loader, with no check for an earlier entry.
                    JsScripts.JsScriptsHolder.viewport = new JsScripts();
                    JsScripts.JsScriptsHolder.viewport.runner = new ViewportScript();
                    BrowserTab.activeScripts.add(JsScripts.JsScriptsHolder.viewport);
                    // These markers are replayed through the setters, which apply the effect to
                    // cookies, theme or scripts; their createNewFile calls leave the existing
                    // files unchanged.
                    if (new File(FileUtils.backupRootDir, "blckcookies").exists()) {
                        setCookieBlocking(true);
                    }
                    if (new File(FileUtils.backupRootDir, "nightmode").exists()) {
                        setNightMode(mainActivity, true);
                    }
                    if (new File(FileUtils.backupRootDir, "readingmoder").exists()) {
                        setReadingMode(true, mainActivity, false);
                    }
                    if (new File(FileUtils.backupRootDir, "bypassAmp").exists()) {
                        setBypassAmp(true);
                    }
                    // Unlike the swipe values, a bad zoom file is caught here and treated as 100,
                    // so the settings after it still load.
                    File file7 = new File(FileUtils.backupRootDir, "zoomLevel");
                    int savedZoom;
                    if (file7.exists()) {
                        try {
                            savedZoom = Integer.parseInt(FileUtils.readFile(file7));
                        } catch (Exception e) {
                            savedZoom = 100;
                        }
                    } else {
                        savedZoom = 100;
                    }
                    zoomLevel = savedZoom;
                    // ZoomLevelRestorer touches views, so it is posted to the UI thread, and only
                    // when the saved level is not the neutral 100.
                    if (savedZoom != 100) {
                        mainActivity.runOnUiThread(new ZoomLevelRestorer(mainActivity));
                    }
                    if (new File(FileUtils.backupRootDir, "forcezoom").exists()) {
                        setForceZoom(mainActivity, true);
                    }
                } catch (Exception e) {
                }
                ArrayList<String> arrayList = MonumentWebView.tabPopupHosts;
                try {
                    // Three tiers: lowRamMode gives 7/100/10 for cache, history and tab history. A
                    // maximum heap of at least 500,000,000 bytes gives 5/50/8. Anything smaller
                    // keeps the field defaults, sets lowMemoryLimit and shrinks cards to 70. For
                    // example, a 268,435,456-byte heap falls into the last tier.
                    long maxMemory = Runtime.getRuntime().maxMemory();
                    if (lowRamMode) {
                        maxCacheSize = 7;
                        maxHistorySize = 100;
                        BrowserTab.TabHistory.maxTabs = 10;
                    } else if (maxMemory >= 500000000L) {
                        maxCacheSize = 5;
                        maxHistorySize = 50;
                        BrowserTab.TabHistory.maxTabs = 8;
                    } else {
                        lowMemoryLimit = true;
                        ImageTextCard.defaultSize = 70;
                    }
                    // Deletes every file and subdirectory under the cache directory. If listFiles
                    // returns null, the resulting exception is caught and nothing is deleted.
                    if (!offlineReady) {
                        for (File file8 : mainActivity.getCacheDir().listFiles()) {
                            if (file8.isFile()) {
                                file8.delete();
                            } else if (file8.isDirectory()) {
                                FileUtils.deleteRecursively(file8);
                            }
                        }
                    }
                } catch (Exception e) {
                }
                try {
                    // Index 0, the allowed file, feeds tabPopupHosts, and index 1, the denied
                    // file, feeds blankPopupHosts; this matches the order of the
                    // getPopupPermissionFiles array.
                    File[] popupPermissionFiles = getPopupPermissionFiles();
                    ArrayList arrayList2 = new ArrayList();
                    arrayList2.add(MonumentWebView.tabPopupHosts);
                    arrayList2.add(MonumentWebView.blankPopupHosts);
                    for (int i = 0; i < 2; i++) {
                        if (popupPermissionFiles[i].exists()) {
                            // One host per line, with blank lines skipped. Hosts are appended, so
                            // running the loader again adds the same hosts a second time.
                            for (String str : FileUtils.readFile(popupPermissionFiles[i]).split("\n")) {
                                if (str.length() > 0) {
                                    ((ArrayList) arrayList2.get(i)).add(str);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }).start();
        new Thread(new Runnable() {
            @Override
            public final void run() {
                boolean lowRam = BrowserSettings.lowRamMode;
            }
        }).start();
        // The third thread loads bookmark titles, fills the host table for opening links in
        // external apps, and reads the .olwa flag. A failed title load does not stop the rest.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                try {
                    BookmarkCache.loadBookmarkTitles();
                } catch (Exception e) {
                }
                String[] strArr = {"com.google.android.youtube", "/watch"};
                String[] strArr2 = {"com.reddit.frontpage", "/r", "/u"};
                String[] strArr3 = {"market://details?id=", "/store/apps/details?id="};
                // Hosts of the same site share one array instance, so changing an entry for one
                // host changes it for its aliases too.
                MonumentWebView.externalAppRules.put("youtube.com", strArr);
                MonumentWebView.externalAppRules.put("m.youtube.com", strArr);
                MonumentWebView.externalAppRules.put("www.youtube.com", strArr);
                MonumentWebView.externalAppRules.put("reddit.com", strArr2);
                MonumentWebView.externalAppRules.put("m.reddit.com", strArr2);
                MonumentWebView.externalAppRules.put("www.reddit.com", strArr2);
                MonumentWebView.externalAppRules.put("play.google.com", strArr3);
                antisocialEnabled = new File(FileUtils.backupRootDir, ".olwa").exists();
            }
        }).start();
    }

    /**
     * Turns ad list 1 on, which deletes ADBL1, then copies every folder under the shortcuts asset
     * directory into FileUtils.cookiesDir with the same names. Any IOException leaves the method
     * and reaches the caller.
     */
    public static void copyShortcutAssets(MainActivity mainActivity) throws IOException {
        setAdBlockList1(true);
        for (String str : mainActivity.getAssets().list("shortcuts")) {
            // Robolectric's AssetManager lists nested paths ("tile/URL"): the tile folder is the
            // first part, and a folder listed more than once is copied again unchanged.
            str = str.split("/")[0];
            String[] fileNames = mainActivity.getAssets().list("shortcuts/" + str);
            // mkdirs is a no-op when the folder already exists, so copying a folder again only
            // rewrites its files.
            File file = new File(FileUtils.cookiesDir, str);
            file.mkdirs();
            for (String str2 : fileNames) {
                File file2 = new File(file, str2);
                // createNewFile does nothing for an existing file; the FileOutputStream that
                // follows truncates the file, so old contents are replaced rather than appended
                // to.
                file2.createNewFile();
                InputStream open = mainActivity.getAssets().open("shortcuts/" + str + "/" + str2);
                FileOutputStream fileOutputStream = new FileOutputStream(file2);
                // The buffer size comes from available(); the loop copies chunk by chunk until
                // read returns 0 or -1 at end of stream.
                byte[] bArr = new byte[open.available()];
                while (true) {
                    int read = open.read(bArr);
                    if (read <= 0) {
                        break;
                    }
                    fileOutputStream.write(bArr, 0, read);
                }
                fileOutputStream.close();
                open.close();
            }
        }
    }

    /**
     * ResourceUpdater does its work on a fresh thread; filterRulesLoading keeps overlapping runs
     * from building the filter rules twice.
     */
    public static void startBackgroundTask(final Context context) {
        new Thread(new ResourceUpdater(context)).start();
    }

    /**
     * A null argument restores the default agent and deletes UserAgent_Prefs. Otherwise the
     * argument has the form "label=agent".
     */
    public static void setUserAgent(String str) {
        File file = new File(FileUtils.backupRootDir, "UserAgent_Prefs");
        if (str == null) {
            UserAgent.userAgent = UserAgent.defaultUserAgent;
            desktopUserAgent = false;
            if (file.exists()) {
                file.delete();
            }
        } else {
            // Takes the text between the first and the second '='. For example,
            // "Desktop=Mozilla/5.0 (X11)" gives the agent "Mozilla/5.0 (X11)" and turns
            // desktopUserAgent on. An argument without '=' throws out of the method before
            // anything is saved.
            UserAgent.userAgent = str.split("=")[1];
            str.startsWith("IOS");
            desktopUserAgent = str.startsWith("Desktop");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (Exception e) {
                }
            }
            // The whole "label=agent" string is stored, so the label that decides the desktop mode
            // is kept with the agent.
            FileUtils.writeFile(file, str);
        }
        // Each tab is updated in its own try block, so one tab that throws does not stop the rest
        // from getting the new agent.
        for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
            try {
                BrowserTab.openTabs.get(i).forceDesktop = desktopUserAgent;
                BrowserTab.openTabs.get(i).webView.getSettings().setUserAgentString(UserAgent.userAgent);
            } catch (Exception e2) {
            }
        }
    }

    /**
     * userAgent starts empty and is filled by setUserAgent; defaultUserAgent is what a null
     * argument restores.
     */
    public static final class UserAgent {
        public static String userAgent = "";
        public static String defaultUserAgent = "Mozilla/5.0 (Linux; Android 12; SM-F916B) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/104.0.5112.102 Mobile Safari/537.36";
    }

    public static void setHomePage(String str) {
        try {
            homePage = str;
            // Any string shorter than three characters, including the empty string, is replaced by
            // defaultHomePage before it is saved.
            if (str.length() < 3) {
                homePage = defaultHomePage;
            }
            File file = new File(FileUtils.backupRootDir, "HOME_PAGE");
            if (!file.exists()) {
                file.createNewFile();
            }
            FileUtils.writeFileMode(file, homePage, false);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the zoom percentage, rebuilds the zoom script and either registers it or removes it.
     * Context must be a MainActivity; otherwise the cast throws and is caught after zoomLevel has
     * already changed.
     */
    public static void setZoomLevel(Context context, int i) {
        try {
            zoomLevel = i;
            // Values near 100 snap to it: 103 becomes 100, while 94 and 106 stay as they are.
            if (i > 94 && zoomLevel < 106) {
                zoomLevel = 100;
            }
            File file = new File(FileUtils.backupRootDir, "zoomLevel");
            String readAsset = FileUtils.readAsset(context, "features/zoomlevel.js");
            if (JsScripts.JsScriptsHolder.zoomLevel == null) {
                JsScripts.JsScriptsHolder.zoomLevel = new JsScripts();
            }
            // The asset's #VALUE placeholder gets the zoom as a factor, so 125 becomes "1.25"; the
            // undo script always uses 1.0.
            JsScripts.JsScriptsHolder.zoomLevel.queryScript = readAsset.replace("#VALUE", "" + (zoomLevel / 100.0d));
            JsScripts.JsScriptsHolder.zoomLevel.unqueryScript = readAsset.replace("#VALUE", "1.0");
            if (zoomLevel != 100) {
                // Removing before adding keeps a single copy of the script in activeScripts and
                // moves it to the end of the list.
                BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.zoomLevel);
                BrowserTab.activeScripts.add(JsScripts.JsScriptsHolder.zoomLevel);
                ((MainActivity) context).runOnUiThread(new ApplyZoomLevelRunnable());
                FileUtils.writeFile(file, "" + zoomLevel);
                return;
            }
            BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.zoomLevel);
            ((MainActivity) context).runOnUiThread(new ResetZoomLevelRunnable());
            // At 100 the saved file is deleted, so the next load falls back to 100 without reading
            // anything.
            if (!file.exists()) {
                return;
            }
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * Prefers the cached copy in readmodex_e1. On the first call it copies the asset there, so
     * later calls keep using that saved text until the file is removed.
     */
    public static void loadReadingModeScript(MainActivity mainActivity) {
        String readAsset;
        File file = new File(FileUtils.backupRootDir, "readmodex_e1");
        if (file.exists()) {
            readAsset = FileUtils.readFile(file);
        } else {
            readAsset = FileUtils.readAsset(mainActivity, "features/readingmode.js");
            FileUtils.writeFile(file, readAsset);
        }
        if (JsScripts.JsScriptsHolder.readingMode == null) {
            JsScripts.JsScriptsHolder.readingMode = new JsScripts();
        }
        JsScripts.JsScriptsHolder.readingMode.queryScript = readAsset;
        JsScripts.JsScriptsHolder.readingMode.unqueryScript = "";
    }

    /**
     * z turns reading mode on or off; z2 asks for the action buttons to be refreshed on the UI
     * thread. Turning it on loads the script holder but does not add it to activeScripts.
     */
    public static void setReadingMode(boolean z, MainActivity mainActivity, boolean z2) {
        try {
            File file = new File(FileUtils.backupRootDir, "readingmoder");
            if (z) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                if (JsScripts.JsScriptsHolder.readingMode == null) {
                    loadReadingModeScript(mainActivity);
                }
                if (z2) {
                    mainActivity.runOnUiThread(new RefreshActionButtonsTask());
                    return;
                }
                return;
            }
            if (file.exists()) {
                file.delete();
            }
            // Clearing the holder makes the next enable call load the script again from
            // readmodex_e1.
            JsScripts.JsScriptsHolder.readingMode = null;
            if (z2) {
                mainActivity.runOnUiThread(new RefreshActionButtonsTask());
            }
        } catch (Exception e) {
        }
    }

    /**
     * The stored state is inverted: the file, holding "1", exists when the dialog is not allowed,
     * and is deleted when it is.
     */
    public static void setAllowLocationDialog(boolean z) {
        File file = new File(FileUtils.backupRootDir, "allow_location_dialog");
        if (!z) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
            FileUtils.writeFile(file, "1");
        } else if (!file.exists()) {
        } else {
            file.delete();
        }
    }

    /**
     * The JAVASCRIPT_Prefs marker means JavaScript is off, matching how loadSettingsAsync reads it
     * back.
     */
    public static void setJavaScriptEnabled(boolean z) {
        javaScriptEnabled = z;
        File file = new File(FileUtils.backupRootDir, "JAVASCRIPT_Prefs");
        if (z) {
            if (file.exists()) {
                file.delete();
            }
        } else if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
            BrowserTab.openTabs.get(i).webView.getSettings().setJavaScriptEnabled(javaScriptEnabled);
        }
    }

    /**
     * Applies two WebView settings to each open tab, so network images are blocked and images are
     * not loaded automatically. The "1" file records the on state, and a delete on a missing file
     * has no effect.
     */
    public static void setBlockImages(boolean z) {
        blockImages = z;
        for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
            BrowserTab.openTabs.get(i).webView.getSettings().setBlockNetworkImage(z);
            BrowserTab.openTabs.get(i).webView.getSettings().setLoadsImagesAutomatically(!z);
        }
        File file = new File(FileUtils.backupRootDir, "blockimages");
        if (z) {
            FileUtils.writeFile(file, "1");
        } else {
            file.delete();
        }
    }

    /**
     * The script text is cached in xforcezoom on the first call and read from there after that.
     * The holder's scripts are refreshed on every call, including when force zoom is being turned
     * off.
     */
    public static void setForceZoom(MainActivity mainActivity, boolean z) {
        try {
            File file = new File(FileUtils.backupRootDir, "forcezoom");
            File file2 = new File(FileUtils.backupRootDir, "xforcezoom");
            String readAsset = !file2.exists() ? FileUtils.readAsset(mainActivity, "features/forcezoom.js") : FileUtils.readFile(file2);
            if (!file2.exists()) {
                FileUtils.writeFile(file2, readAsset);
            }
            if (JsScripts.JsScriptsHolder.forceZoom == null) {
                JsScripts.JsScriptsHolder.forceZoom = new JsScripts();
            }
            JsScripts.JsScriptsHolder.forceZoom.queryScript = readAsset;
            JsScripts.JsScriptsHolder.forceZoom.unqueryScript = "";
            if (z) {
                file.createNewFile();
                // Removing before adding keeps a single copy in activeScripts even when the method
                // is called several times with true.
                BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.forceZoom);
                BrowserTab.activeScripts.add(JsScripts.JsScriptsHolder.forceZoom);
                mainActivity.runOnUiThread(new ApplyForceZoomRunnable());
                return;
            }
            BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.forceZoom);
            mainActivity.runOnUiThread(new RemoveForceZoomRunnable());
            if (!file.exists()) {
                return;
            }
            file.delete();
        } catch (Exception e) {
        }
    }

    /**
     * CookieManager is process-wide, so this switch covers every tab; flush writes the cookie
     * state to storage before the marker file changes.
     */
    public static void setCookieBlocking(boolean z) {
        File file = new File(FileUtils.backupRootDir, "blckcookies");
        if (z) {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptCookie(false);
            cookieManager.flush();
            try {
                file.createNewFile();
                return;
            } catch (Exception e) {
                return;
            }
        }
        CookieManager cookieManager2 = CookieManager.getInstance();
        cookieManager2.setAcceptCookie(true);
        cookieManager2.flush();
        try {
            file.delete();
        } catch (Exception e2) {
        }
    }

    /**
     * The marker is created empty here; getSaveDownloadsOnCustomValue returns whatever text the
     * file holds.
     */
    public static void setSaveDownloadsOnCustom(boolean z) {
        try {
            if (z) {
                new File(FileUtils.backupRootDir, "save_dl_on_custom").createNewFile();
            } else {
                new File(FileUtils.backupRootDir, "save_dl_on_custom").delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the script text on every call and removes it from activeScripts first, so it is
     * added back only when z is true and at most one copy is present.
     */
    public static void setBypassAmp(boolean z) {
        try {
            if (JsScripts.JsScriptsHolder.bypassAmp == null) {
                JsScripts.JsScriptsHolder.bypassAmp = new JsScripts();
            }
            // On hosts containing ".google.", the script points each link that has data-amp-cur at
            // that attribute's value, strips the tracking attributes and click handling, and runs
            // once more after 1000 ms.
            JsScripts.JsScriptsHolder.bypassAmp.queryScript = "function xmnt_bypassAmp(){\t if(window.location.hostname.includes('.google.')) {        var xall = document.querySelectorAll('*[data-amp-cur]');          [].forEach.call(xall, function(element) {             element.href = 'javascript:void();';             var ref = element.getAttribute('data-amp-cur');             element.href = ref;             element.oncontextmenu = function (e) { return false;};             element.removeAttribute('data-amp-cur');             element.removeAttribute('data-amp');             element.removeAttribute('data-amp-vgi');             element.removeAttribute('data-amp-title');             element.removeAttribute('ping');             element.removeAttribute('data-ved');             element.addEventListener('click',function (e) {                 document.location = (ref);                  e.preventDefault();                 e.stopImmediatePropagation();                return false;             });         });     }}function xmnt_bypassAmpt(){         xmnt_bypassAmp();         setTimeout(xmnt_bypassAmp, 1000);} xmnt_bypassAmpt();";
            BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.bypassAmp);
            if (z) {
                if (!new File(FileUtils.backupRootDir, "bypassAmp").exists()) {
                    new File(FileUtils.backupRootDir, "bypassAmp").createNewFile();
                }
                BrowserTab.activeScripts.add(JsScripts.JsScriptsHolder.bypassAmp);
            } else if (!new File(FileUtils.backupRootDir, "bypassAmp").exists()) {
            } else {
                new File(FileUtils.backupRootDir, "bypassAmp").delete();
            }
        } catch (Exception e) {
        }
    }

    /**
     * On: saves the marker and sets theme 1. Tabs whose WebView supports FORCE_DARK are switched
     * by applyDarkTheme with no script registered; otherwise the night script is registered and
     * applied on the UI thread. Off mirrors this, and it removes the script only on the
     * non-FORCE_DARK path.
     */
    public static void setNightMode(final MainActivity mainActivity, boolean z) {
        try {
            File file = new File(FileUtils.backupRootDir, "nightmode");
            if (z) {
                if (!file.exists()) {
                    file.createNewFile();
                }
                setThemeMode(1);
                if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                    for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
                        BrowserTab.openTabs.get(i).applyDarkTheme();
                    }
                    return;
                }
                if (JsScripts.JsScriptsHolder.nightMode == null) {
                    JsScripts.JsScriptsHolder.nightMode = new JsScripts(mainActivity);
                }
                // NoopAction means nothing runs after the script finishes.
                JsScripts.JsScriptsHolder.nightMode.finisher = new NoopAction();
                // New tabs open in theme 1 and run these scripts (BrowserTab.setUp).
                JsScripts.State.currentSession = JsScripts.JsScriptsHolder.nightMode;
                BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.nightMode);
                BrowserTab.activeScripts.add(JsScripts.JsScriptsHolder.nightMode);
                mainActivity.runOnUiThread(new ApplyNightModeRunnable());
                return;
            }
            if (file.exists()) {
                file.delete();
            }
            setThemeMode(0);
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                for (int i2 = 0; i2 < BrowserTab.openTabs.size(); i2++) {
                    BrowserTab.openTabs.get(i2).applyLightTheme();
                }
                return;
            }
            BrowserTab.activeScripts.remove(JsScripts.JsScriptsHolder.nightMode);
            JsScripts.State.currentSession = null;
            mainActivity.runOnUiThread(new RemoveNightModeRunnable());
        } catch (Exception e) {
        }
    }

    /**
     * The ADBL1 marker records the off state. This setter does not reload the filter lists.
     */
    public static void setAdBlockList1(boolean z) {
        adBlockList1Enabled = z;
        File file = new File(FileUtils.backupRootDir, "ADBL1");
        boolean exists = file.exists();
        if (z) {
            if (exists) {
                file.delete();
            }
        } else if (exists) {
        } else {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keeps the .antisocial marker. isAntisocialEnabled reads it on every call, so loadFilterLists
     * and loadWhitelist see a change the next time they run.
     */
    public static void setAntisocial(boolean z) {
        boolean exists = new File(FileUtils.backupRootDir, ".antisocial").exists();
        if (z) {
            if (exists) {
                return;
            }
            try {
                new File(FileUtils.backupRootDir, ".antisocial").createNewFile();
                return;
            } catch (Exception e) {
                return;
            }
        }
        if (!exists) {
            return;
        }
        new File(FileUtils.backupRootDir, ".antisocial").delete();
    }

    public static boolean isAntisocialEnabled() {
        return new File(FileUtils.backupRootDir, ".antisocial").exists();
    }

    public static File getCustomFilterFile() {
        return new File(FileUtils.pagesDir, "CUSTOM");
    }

    /**
     * Existing content of three characters or fewer is overwritten rather than extended. For
     * example, a file holding "ab" plus the argument "x.com" becomes just "x.com". The lists are
     * then reloaded and reparsed off the calling thread.
     */
    public static void appendCustomFilter(String str) {
        File customFilterFile = getCustomFilterFile();
        if (customFilterFile.exists()) {
            String readFile = FileUtils.readFile(customFilterFile);
            if (readFile.length() > 3) {
                str = readFile + "\n" + str;
            }
        }
        FileUtils.writeFile(customFilterFile, str);
        new Thread(new Runnable() {
            @Override
            public final void run() {
                loadFilterLists();
            }
        }).start();
    }

    public static void addWhitelistEntry(String str) {
        File file = new File(FileUtils.pagesDir, "WHITELIST");
        if (!file.exists()) {
            FileUtils.writeFile(file, str);
        } else {
            String readFile = FileUtils.readFile(file);
            // Only the first run of doubled newlines in each spot is collapsed by replace; a file
            // of three characters or fewer is overwritten with the new entry alone.
            String replace = (readFile + "\n" + str).replace("\n\n", "\n");
            if (readFile.length() > 3) {
                FileUtils.writeFile(file, replace);
            } else {
                FileUtils.writeFile(file, str);
            }
        }
        // Only the whitelist is reloaded here, not the full filter parse.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                loadWhitelist();
            }
        }).start();
    }

    public static boolean hasLocationPermission(Context context) {
        // Below API 23, the location permission is granted at install. A checkSelfPermission result of
        // 0 counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 0 is stored as a missing Theme_Prefs file and any other value as text; getThemeMode maps a
     * missing file back to 0.
     */
    public static void setThemeMode(int i) {
        File file = new File(FileUtils.backupRootDir, "Theme_Prefs");
        themeMode = i;
        if (i == 0) {
            if (!file.exists()) {
                return;
            }
            file.delete();
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileUtils.writeFile(file, "" + themeMode);
    }

    /**
     * After the first call the cached field answers directly. A missing or unreadable file gives 0
     * and caches it.
     */
    public static int getThemeMode() {
        int i = themeMode;
        if (i != -1) {
            return i;
        }
        File file = new File(FileUtils.backupRootDir, "Theme_Prefs");
        if (!file.exists()) {
            themeMode = 0;
            return 0;
        }
        try {
            themeMode = Integer.parseInt(FileUtils.readFile(file));
            return themeMode;
        } catch (Exception e) {
            themeMode = 0;
            return 0;
        }
    }

    /**
     * Defaults to 1; a non-numeric file throws NumberFormatException to the caller.
     */
    public static int getReadModePageSize() {
        File file = new File(FileUtils.backupRootDir, ".readmode_psize");
        if (file.exists()) {
            return Integer.parseInt(FileUtils.readFile(file));
        }
        return 1;
    }

    /**
     * Only 0 and 1 touch the marker. Any other value changes the field but leaves the file as it
     * was.
     */
    public static void setToolbarMode(int i) {
        toolbarMode = i;
        File file = new File(FileUtils.backupRootDir, "TOOLBAR_Prefsx");
        if (toolbarMode == 1) {
            if (!file.exists()) {
                return;
            }
            file.delete();
        } else if (toolbarMode != 0 || file.exists()) {
        } else {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    public static boolean isToolbarHidden() {
        return toolbarMode == 0;
    }

    /**
     * 0 is stored as a missing file; any other value is written as text, matching the parse in
     * loadSettingsAsync.
     */
    public static void setAdbrSwipe(int i) {
        File file = new File(FileUtils.backupRootDir, "Adbr_Swipe");
        swipeMode = i;
        if (i == 0) {
            if (!file.exists()) {
                return;
            }
            file.delete();
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileUtils.writeFile(file, "" + swipeMode);
    }

    public static void setAdbrSwipeRight(int i) {
        File file = new File(FileUtils.backupRootDir, "Adbr_SwipeRight");
        swipeRightMode = i;
        // 1, the default, is stored as a missing file, and a missing file loads back as 1.
        if (i == 1) {
            if (!file.exists()) {
                return;
            }
            file.delete();
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileUtils.writeFile(file, "" + swipeRightMode);
    }

    /**
     * 0 is stored by deleting Adbr_prhl; any other value is written as text.
     */
    public static void setAdbrPrhl(int i) {
        File file = new File(FileUtils.backupRootDir, "Adbr_prhl");
        adbrPrhlMode = i;
        if (i == 0) {
            if (!file.exists()) {
                return;
            }
            file.delete();
            return;
        }
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileUtils.writeFile(file, "" + adbrPrhlMode);
    }

    /**
     * If createNewFile throws, the exception is caught and the MediaPlaybackUpdater is not posted,
     * although the field has already changed.
     */
    public static void setAutoplayDisabled(MainActivity mainActivity, boolean z) {
        try {
            autoplayDisabled = z;
            File file = new File(FileUtils.backupRootDir, "disautoplay");
            if (autoplayDisabled) {
                file.createNewFile();
            } else if (file.exists()) {
                file.delete();
            }
            mainActivity.runOnUiThread(new MediaPlaybackUpdater());
        } catch (Exception e) {
        }
    }

    /**
     * z true means turn nested scrolling off. The current tab has its layout params reapplied
     * first, then every open tab gets the new scrolling flag; a current tab that is also in
     * openTabs is set twice, with the same value.
     */
    public static void setNestedScrolling(MainActivity mainActivity, boolean z) {
        File file = new File(FileUtils.backupRootDir, "nestscroll");
        boolean exists = file.exists();
        nestscroll = !z;
        try {
            if (z) {
                if (!exists) {
                    file.createNewFile();
                }
            } else if (!exists) {
            } else {
                file.delete();
            }
        } catch (Exception e) {
        }
        if (mainActivity.currentTab != null) {
            mainActivity.currentTab.applyLayoutParams();
            mainActivity.currentTab.webView.setNestedScrollingEnabled(nestscroll);
        }
        for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
            BrowserTab.openTabs.get(i).webView.setNestedScrollingEnabled(nestscroll);
        }
    }

    /**
     * Defaults to 3 threads; a non-numeric file throws NumberFormatException to the caller.
     */
    public static int getDownloadThreads() {
        File file = new File(FileUtils.backupRootDir, "dlthreads");
        if (file.exists()) {
            return Integer.parseInt(FileUtils.readFile(file));
        }
        return 3;
    }

    public static boolean isSaveDownloadsOnCustom() {
        return new File(FileUtils.backupRootDir, "save_dl_on_custom").exists();
    }

    public static String getSaveDownloadsOnCustomValue() {
        return FileUtils.readFile(new File(FileUtils.backupRootDir, "save_dl_on_custom"));
    }

    /**
     * Null restores the default prefix and deletes the file. Otherwise the whole "label=prefix"
     * string is saved and only the prefix is kept in SearchEngine.url.
     */
    public static void setSearchEngine(String str) {
        File file = new File(FileUtils.backupRootDir, "SearchEngine_Prefs");
        if (str == null) {
            SearchEngine.url = "https://yandex.com/search/touch/?text=";
            if (!file.exists()) {
                return;
            }
            file.delete();
            return;
        }
        SearchEngine.url = str.substring(str.indexOf("=") + 1);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
        FileUtils.writeFile(file, str);
    }

    /**
     * Sorts the lines in filterRuleLines into the filter tables. hostRules and suffixRules are
     * cleared and then filled in place, so other readers see them empty until the loop ends. The
     * other tables are built in locals and published only near the end.
     */
    public static void parseFilterRules() {
        // hostRules and suffixRules are the live MonumentWebView maps, aliased below as hashMap
        // and hashMap2, so entries land in them during the loop.
        MonumentWebView.suffixRules.clear();
        MonumentWebView.hostRules.clear();
        MonumentWebView.categoryRules.clear();
        MonumentWebView.headerRules.clear();
        MonumentWebView.extraUrlList.clear();
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        ArrayList arrayList3 = new ArrayList();
        ArrayList arrayList4 = new ArrayList();
        ArrayList arrayList5 = new ArrayList();
        HashMap<String, ArrayList<String>> hashMap = MonumentWebView.hostRules;
        HashMap<String, ArrayList<String>> hashMap2 = MonumentWebView.suffixRules;
        HashMap hashMap3 = new HashMap();
        HashMap hashMap4 = new HashMap();
        ArrayList arrayList6 = new ArrayList();
        // The first character of each rule selects the list it is sorted into.
        for (String str : filterRuleLines) {
            if (str.length() == 0) {
                continue;
            } else if (str.startsWith("#")) {
                continue;
            } else {
                char charAt = str.charAt(0);
                // For a "!" line, the second character picks the form: "!#keys : values" for
                // header rules, "!+entries" for extra URL entries, and "!keys : values" for
                // category rules.
                if (charAt == '!') {
                    char charAt2 = str.charAt(1);
                    if (charAt2 == '#') {
                        try {
                            String[] split = str.split(" : ");
                            // Each key in the space-separated list before " : " gets all the
                            // values after it; a line without " : " throws on split[1] and is
                            // skipped.
                            String[] split2 = split[0].substring(2).split(" ");
                            ArrayList arrayList7 = new ArrayList(Arrays.asList(split[1].split(" ")));
                            for (String str2 : split2) {
                                if (!hashMap4.containsKey(str2)) {
                                    hashMap4.put(str2, new ArrayList());
                                }
                                ((ArrayList) hashMap4.get(str2)).addAll(arrayList7);
                            }
                        } catch (Exception e) {
                        }
                    } else if (charAt2 == '+') {
                        try {
                            // These entries reach blockedRequestRules through the loadWhitelist
                            // call below, which empties extraUrlList afterwards.
                            for (String str3 : str.substring(2).split(" ")) {
                                MonumentWebView.extraUrlList.add(str3);
                            }
                        } catch (Exception e2) {
                        }
                    } else {
                        try {
                            String[] split3 = str.split(" : ");
                            String[] split4 = split3[0].substring(1).split(" ");
                            ArrayList arrayList8 = new ArrayList(Arrays.asList(split3[1].split(" ")));
                            for (String str4 : split4) {
                                if (!hashMap3.containsKey(str4)) {
                                    hashMap3.put(str4, new ArrayList());
                                }
                                ((ArrayList) hashMap3.get(str4)).addAll(0, arrayList8);
                            }
                        } catch (Exception e3) {
                        }
                    }
                } else if (charAt == '*') {
                    // substring(2) drops the '*' and the character after it, so "*.ads.example" is
                    // stored as "ads.example" and later keyed by its end.
                    arrayList2.add(str.substring(2));
                } else if (charAt == '/') {
                    // Path rules keep their leading '/'; prefix rules drop only the '<', and '~'
                    // rules drop two characters.
                    arrayList4.add(str);
                } else if (charAt == '<') {
                    arrayList3.add(str.substring(1));
                } else if (charAt != '~') {
                    // Plain rules shorter than five characters go to the short list, which becomes
                    // blockedUrlSuffixes. Longer ones are keyed by their first five characters, so
                    // "ads.example.com" files under "ads.e".
                    if (str.length() < 5) {
                        arrayList.add(str);
                    } else {
                        String substring = str.substring(0, 5);
                        if (!hashMap.containsKey(substring)) {
                            hashMap.put(substring, new ArrayList<>());
                        }
                        hashMap.get(substring).add(str);
                    }
                } else {
                    arrayList5.add(str.substring(2));
                }
            }
        }
        // Category rules are published only here, after the whole input has been read;
        // loadWhitelist below relies on them being in place.
        try {
            Iterator it = hashMap3.keySet().iterator();
            while (it.hasNext()) {
                String str6 = (String) it.next();
                MonumentWebView.categoryRules.put(str6, (String[]) ((ArrayList) hashMap3.get(str6)).toArray(new String[0]));
            }
            hashMap3.clear();
        } catch (Exception e4) {
        }
        try {
            for (Object str7 : hashMap4.keySet()) {
                MonumentWebView.headerRules.put((String) str7, (String[]) ((ArrayList) hashMap4.get(str7)).toArray(new String[0]));
            }
            hashMap4.clear();
        } catch (Exception e5) {
        }
        try {
            // Must follow the category and header publishing. loadWhitelist merges extra rules
            // into categoryRules, snapshots its keys into rootRuleKeys, and consumes the
            // extraUrlList entries gathered from "!+" lines.
            loadWhitelist();
        } catch (Exception e6) {
        }
        MonumentWebView.blockedPathRules = (String[]) arrayList4.toArray(new String[0]);
        MonumentWebView.blockedUrlFragments = (String[]) arrayList5.toArray(new String[0]);
        MonumentWebView.blockedUrlPrefixes = (String[]) arrayList3.toArray(new String[0]);
        // Short '*' entries join the short plain rules, so blockedUrlSuffixes holds both kinds.
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            String str8 = (String) it2.next();
            if (str8 != null) {
                try {
                    if (str8.length() < 5) {
                        arrayList.add(str8);
                    } else {
                        // Suffix rules are keyed by their last five characters in reverse order.
                        String substring2 = str8.substring(str8.length() - 5);
                        // "ads.example" ends in "ample", so it is filed under the key "elpma".
                        String str9 = "" + substring2.charAt(4) + substring2.charAt(3) + substring2.charAt(2) + substring2.charAt(1) + substring2.charAt(0);
                        if (!hashMap2.containsKey(str9)) {
                            hashMap2.put(str9, new ArrayList<>());
                        }
                        hashMap2.get(str9).add(str8);
                    }
                } catch (Exception e7) {
                }
            }
        }
        MonumentWebView.blockedUrlSuffixes = (String[]) arrayList.toArray(new String[0]);
        // Clearing the input means each parse needs a fresh loadFilterLists call to refill
        // filterRuleLines.
        filterRuleLines = null;
        // pageReady becomes true only after every table above has been published.
        MonumentWebView.pageReady = true;
    }

    /**
     * Concatenates the filter files in a fixed order: base list, fixes, optimized list, strict list when
     * list 2 is on, antisocial lists when enabled, then the custom filters. It then reparses
     * everything. If a read fails, filterRuleLines keeps its previous value.
     */
    public static void loadFilterLists() {
        try {
            String readFile = FileUtils.readFile(new File(FileUtils.pagesDir, "urllist.txt"));
            readFile = readFile + "\n" + FileUtils.readFile(new File(FileUtils.pagesDir, "fixes.txt"));
            String str = readFile + "\n" + FileUtils.readFile(new File(FileUtils.pagesDir, "urllist_optimized.txt"));
            if (adBlockList2Enabled) {
                str = str + "\n" + FileUtils.readFile(new File(FileUtils.pagesDir, "urllist_strict.txt"));
            }
            if (isAntisocialEnabled()) {
                str = str + "\n" + FileUtils.readFile(new File(FileUtils.pagesDir, "antisocial.txt"));
            }
            // The antisocial strict list is added only when both the .artfcs marker and the list
            // file exist.
            if (new File(FileUtils.backupRootDir, ".artfcs").exists() && new File(FileUtils.pagesDir, "urllist_antisocial_strict.txt").exists()) {
                str = str + "\n" + FileUtils.readFile(new File(FileUtils.pagesDir, "urllist_antisocial_strict.txt"));
            }
            try {
                if (getCustomFilterFile().exists()) {
                    String str2 = "\n" + FileUtils.readFile(getCustomFilterFile());
                    str = str + str2;
                }
            } catch (Exception e) {
            }
            // Each line of the joined text becomes one rule; the newlines inserted between files
            // keep the last line of one file from merging with the first line of the next.
            filterRuleLines = str.split("\n");
        } catch (Exception e2) {
        }
        // The parse runs even when reading failed; it then works from whatever filterRuleLines
        // holds at that moment.
        parseFilterRules();
    }

    /**
     * Builds blockedRequestRules from extraUrlList, two built-in entries and the WHITELIST lines.
     * When called on its own, as addWhitelistEntry does, extraUrlList holds only what was added
     * since the last call, because this method empties it at the end.
     */
    public static void loadWhitelist() {
        try {
            File file = new File(FileUtils.pagesDir, "WHITELIST");
            String str = "app-home.example\nwww.app-home.example";
            // A WHITELIST file of four bytes or fewer is ignored, and only the two built-in
            // entries are used.
            if (file.exists() && file.length() > 4) {
                str = "app-home.example\nwww.app-home.example\n" + FileUtils.readFile(file);
            }
            for (String str2 : str.split("\n")) {
                MonumentWebView.extraUrlList.add(str2);
            }
            MonumentWebView.blockedRequestRules = (String[]) MonumentWebView.extraUrlList.toArray(new String[0]);
            if (isAntisocialEnabled()) {
                // While the antisocial option is on, a fixed list of space-separated rules, in the
                // same ~ and * forms as the filter files, is attached to each whitelist entry that
                // does not contain any of the four markers tested below.
                String[] split = "~.fb.com ~.fbcdn ~.facebook ~.tfbnw ~.fbsbx ~.messenger ~.instagram *.oculus.com *.workplace.com *.atdmt.com *.atlassolutions.com ~.fbsbx *.friendfeed.com *.google-analytics.com *.doubleclick.net *.googlesyndication.com *.googleadservices.com *.googletagmanager.com *.googletagservices.com *.doubleclick.net *.googlesyndication.com *.perimeterx.net *.hotjar.com *.demdex.net *.akamaihd.net *.adnxs.com *.afilio.com.br *.criteo.com *.analytics.sh *.omtrdc.net *.creativecdn.com *.akamaihd.net *.adobedtm.com *.sddan.com".split(" ");
                for (String str3 : MonumentWebView.blockedRequestRules) {
                    if (!str3.contains(".fb") && !str3.contains(".instagram") && !str3.contains(".messenger") && !str3.contains(".facebook")) {
                        if (MonumentWebView.categoryRules.containsKey(str3)) {
                            String[] strArr = MonumentWebView.categoryRules.get(str3);
                            // The fixed rules come first and the entry's existing category rules
                            // follow; an entry with no category rules gets the fixed array itself,
                            // shared with the other such entries.
                            String[] strArr2 = new String[split.length + strArr.length];
                            System.arraycopy(split, 0, strArr2, 0, split.length);
                            System.arraycopy(strArr, 0, strArr2, split.length, strArr.length);
                            MonumentWebView.categoryRules.remove(str3);
                            MonumentWebView.categoryRules.put(str3, strArr2);
                        } else {
                            MonumentWebView.categoryRules.put(str3, split);
                        }
                    }
                }
            }
            // Snapshot of the category keys, taken after the merge so that entries added above are
            // included.
            MonumentWebView.rootRuleKeys = MonumentWebView.categoryRules.keySet().toArray(new String[0]);
            // Emptied so the next call starts from new "!+" entries and does not repeat the old
            // ones.
            MonumentWebView.extraUrlList.clear();
        } catch (Exception e) {
        }
    }

    /**
     * The ADBL2 marker records the off state. loadFilterLists reads only the field, so the file
     * matters after a restart.
     */
    public static void setAdBlockList2(boolean z) {
        adBlockList2Enabled = z;
        File file = new File(FileUtils.backupRootDir, "ADBL2");
        boolean exists = file.exists();
        if (z) {
            if (exists) {
                file.delete();
            }
        } else if (exists) {
        } else {
            try {
                file.createNewFile();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The order is fixed: index 0 is the allowed list and index 1 the denied list, as the popup
     * loader in loadSettingsAsync expects.
     */
    public static File[] getPopupPermissionFiles() {
        return new File[]{new File(FileUtils.backupRootDir, "PopupPermission_allowed"), new File(FileUtils.backupRootDir, "PopupPermission_denied")};
    }

    /**
     * Destroys every WebView, including those in tab histories, then relaunches the app. The
     * launch clears the task (FLAG_ACTIVITY_CLEAR_TOP and FLAG_ACTIVITY_CLEAR_TASK).
     * System.exit ends the process so that all the static state here is rebuilt from the files.
     */
    public static void restartApp(final MainActivity mainActivity, final boolean z) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
                    try {
                        // Views in a tab's history are destroyed before the tab's own WebView; one
                        // tab that throws does not stop the rest.
                        if (BrowserTab.openTabs.get(i).tabHistory != null) {
                            for (MonumentWebView monumentWebView : BrowserTab.openTabs.get(i).tabHistory.tabs) {
                                monumentWebView.destroy();
                            }
                        }
                        BrowserTab.openTabs.get(i).webView.destroy();
                    } catch (Exception e) {
                    }
                }
                // For a private restart, the privatemode marker and the "private" extra are both
                // set, so the new process can detect the mode either way.
                if (z) {
                    try {
                        new File(FileUtils.backupRootDir, "privatemode").createNewFile();
                    } catch (Exception e2) {
                    }
                }
                Intent launchIntentForPackage = mainActivity.getBaseContext().getPackageManager().getLaunchIntentForPackage(mainActivity.getBaseContext().getPackageName());
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                launchIntentForPackage.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (z) {
                    launchIntentForPackage.putExtra("private", true);
                }
                mainActivity.startActivity(launchIntentForPackage);
                System.exit(0);
            }
        });
    }

    /**
     * Keeps the title of each saved bookmark, taken from the second line of each file in
     * FileUtils.iconsDir. A file with fewer than two lines throws and is skipped; a null listing
     * throws to the caller.
     */
    public static final class BookmarkCache {
        public static ArrayList<String> titles = new ArrayList<>();

        public static void loadBookmarkTitles() {
            titles.clear();
            for (File file : FileUtils.iconsDir.listFiles()) {
                if (file.isFile()) {
                    try {
                        titles.add(FileUtils.readFile(file).split("\n")[1]);
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Splits the strip width evenly among the open tabs and clamps the result to between 140 and
     * 360 dp in pixels.
     */
    public static final class TabWidthCalculator {
        public static int tabWidth = 200;

        public static void updateTabWidth(MainActivity mainActivity) {
            int size = BrowserTab.openTabs.size();
            // With no tabs the divisor is 1, which avoids a division by zero.
            if (size < 1) {
                size = 1;
            }
            // For example, a screen width of 1080 with itemHeight 144 and 4 tabs gives 234 px. At
            // a density of 3, 140 dp is 420 px, so the width is raised to 420.
            tabWidth = (mainActivity.screenWidth - Dimens.itemHeight) / size;
            int dpToPxInt = Dimens.dpToPxInt(360);
            int dpToPxInt2 = Dimens.dpToPxInt(140);
            if (tabWidth > dpToPxInt) {
                tabWidth = dpToPxInt;
            }
            if (tabWidth < dpToPxInt2) {
                tabWidth = dpToPxInt2;
            }
            try {
                Iterator<BrowserTab> it = BrowserTab.openTabs.iterator();
                while (it.hasNext()) {
                    TabView tabStripItem = it.next().tabControls;
                    // Only tabs that already have a strip view with row params are resized; the
                    // others get tabWidth when their view is built.
                    if (tabStripItem != null && tabStripItem.rowParams != null) {
                        tabStripItem.getLayoutParams().width = tabWidth;
                        tabStripItem.requestLayout();
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
