/*
 * Android WebView subclass for one browser tab, together with the clients that drive it. It
 * configures the view from BrowserSettings, keeps the host of the shown page in currentHost, and
 * relays vertical touch drags to a nested-scrolling parent. Public static rule tables start empty
 * and are read by a set of static matchers. BrowserWebViewClient uses those matchers to cancel
 * navigations and to answer subresource requests with an empty body; it also collects media URLs
 * and drives the address bar, SSL warnings and recovery after a renderer crash. PopupWebViewClient
 * wraps it for page-opened windows, while BrowserChromeClient routes new windows, reports progress
 * and handles fullscreen video, location and file choosers.
 */
package br.marcelo.monumentbrowser;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import app.util.FileScanner;
import app.layout.Dimens;
import app.layout.PopupDialog;
import app.tasks.DispatchRunnable;
import app.tasks.DownloadStartListener;
import app.tasks.FileUtils;
import app.tasks.TabPopup;
import app.tasks.SwitchRunnable;
import app.tasks.ProgressHideTask;
import app.tasks.ProgressStartTask;
import app.tasks.ProgressTask;
import app.tasks.PulseAnimator;
import app.tasks.RemoveActionButtonTask;
import app.tasks.TabActionTask;
import app.tasks.TabIconRunnable;
import app.tasks.TaskPool;

/**
 * Every table and list declared static below is shared by all tabs and popups, so replacing one of
 * these array references changes the rules seen by every view at once.
 */
public final class MonumentWebView extends WebView {
    /**
     * Hosts whose page-opened windows go straight to a new tab, and hosts whose windows go to a
     * short-lived view with scripts off. onCreateWindow consults these only when asking before
     * popups is on; a host in neither list is decided through DispatchRunnable.
     */
    public static ArrayList<String> tabPopupHosts = new ArrayList<String>();
    public static ArrayList<String> blankPopupHosts = new ArrayList<String>();
    /**
     * Per-host answers to location requests. A host in either list is granted or refused without a
     * prompt, but only after the marker-file and device-permission checks in
     * onGeolocationPermissionsShowPrompt.
     */
    public static ArrayList<String> locationAllowedHosts = new ArrayList<String>();
    public static ArrayList<String> locationDeniedHosts = new ArrayList<String>();
    /**
     * Plain block lists used by interceptIfBlocked and isBlockedRequest: entries are tested with
     * endsWith, startsWith and contains, in that order, and the first hit blocks.
     */
    public static String[] blockedUrlSuffixes = new String[0];
    public static String[] blockedUrlPrefixes = new String[0];
    public static String[] blockedUrlFragments = new String[0];
    /**
     * Path rules: an entry whose second character is ~ matches when the path contains the text
     * after those two characters; any other entry must be a prefix of the path, leading character
     * included. An entry shorter than two characters throws and is skipped.
     */
    public static String[] blockedPathRules = new String[0];
    /**
     * Entries read by isBlockedHost: a leading * means a suffix match on the text from index 2, a
     * leading ~ a substring match from index 2, and anything else an exact match. Callers treat a
     * match as an exemption from blocking.
     */
    public static String[] blockedRequestRules = new String[0];
    public static ArrayList<String> extraUrlList = new ArrayList<String>();
    /**
     * Rule buckets for classifyRequest, keyed by the rootRuleKeys entry for wildcard keys, or by
     * the page host itself when a plain key matches it.
     */
    public static HashMap<String, String[]> categoryRules = new HashMap<String, String[]>();
    /**
     * Keys tried in order against the page host; the first match chooses the bucket in
     * categoryRules.
     */
    public static String[] rootRuleKeys = new String[0];
    /**
     * Header entries for buildHeaderSummary: key * holds entries for every host, other keys hold
     * entries for one exact host, and each entry uses > between its two parts.
     */
    public static HashMap<String, String[]> headerRules = new HashMap<String, String[]>();
    /**
     * Keyed by the last five characters of a text, reversed; each list holds full suffixes that
     * matchesSuffixRule tests with endsWith. A key of any other length is never looked up.
     */
    public static HashMap<String, ArrayList<String>> suffixRules = new HashMap<String, ArrayList<String>>();
    public static HashMap<String, ArrayList<String>> hostRules = new HashMap<String, ArrayList<String>>();
    /**
     * Keyed by exact host. Element 0 is either an intent URI prefix, when it contains a colon, or
     * a package name; the remaining elements are path prefixes that trigger the hand-off in
     * tryOpenExternalApp.
     */
    public static HashMap<String, String[]> externalAppRules = new HashMap<String, String[]>();
    /**
     * Consulted first by the override callbacks; a true result from handleUrl cancels the WebView
     * navigation before any ad-block check runs.
     */
    public static FileScanner urlHandler = new FileScanner();
    /**
     * Polled by the thread that onPageStarted starts: while this stays false, every view that
     * starts a page with ad blocking on is paused. One flag for all instances.
     */
    public static boolean pageReady = false;
    /**
     * Pending file chooser answer shared by all views; onShowFileChooser answers any older one
     * with null before storing the new one.
     */
    public static ValueCallback<Uri[]> fileChooserCallback;
    public BrowserTab tab;
    public boolean loading = false;
    /**
     * Set by onReceivedSslError and cleared in onPageStarted; onPageFinished shows the warning
     * icon while it is true.
     */
    public boolean sslError = false;
    public boolean destroyed = false;
    /**
     * Set on a fresh tab that first loads a stub page. onPageStarted skips its resets while this
     * is true, and onPageFinished clears it and moves the page to redirectUrl.
     */
    public boolean redirecting = false;
    public String redirectUrl = null;
    /**
     * Host of the page this view shows, used as the page side of classifyRequest and
     * isBlockedHost. Empty before the first load; Uri.getHost can store null for a URL without a
     * host.
     */
    public String currentHost = "";
    /**
     * First URL seen by a popup client. While non-null, trackPopupUrl does not arm its timers
     * again; it is cleared after three minutes or by reset.
     */
    public String pendingUrl = null;
    /**
     * Reused by onTouchEvent as the output arrays of nested scroll dispatch; index 1 holds the
     * vertical value.
     */
    public final int[] scrollOffset = new int[2];
    public final int[] scrollConsumed = new int[2];
    /**
     * resourceUrls collects media URLs found by shouldInterceptRequest, and its size decides
     * whether refreshTitleState shows the action button. Both lists are emptied at each page start
     * and by reset.
     */
    public ArrayList<String> visitedUrls = new ArrayList<String>();
    public ArrayList<String> resourceUrls = new ArrayList<String>();
    public UrlAdapter urlAdapter;
    public NestedScrollingChildHelper nestedHelper;
    public BrowserWebViewClient defaultWebViewClient;
    public BrowserChromeClient defaultChromeClient;
    /**
     * Last touch position used to compute drag deltas. nestedOffsetY sums how far the view moved
     * in the window during the current gesture and is zeroed on each down event.
     */
    public int lastTouchY;
    public int lastTouchX;
    public int nestedOffsetY = 0;

    /**
     * Builds a view for parentTab and applies the settings once. tab must be set and nestedHelper
     * created before setNestedScrollingEnabled runs, because that override calls the helper and
     * tab fields are read right after.
     */
    public MonumentWebView(MainActivity activity, BrowserTab parentTab) {
        super(activity);
        this.tab = parentTab;
        this.urlAdapter = getUrlAdapter();
        this.nestedHelper = new NestedScrollingChildHelper(this);
        setNestedScrollingEnabled(BrowserSettings.nestscroll);
        setFocusable(true);
        // A generated id keeps this view distinct from other tabs' views in the same layout.
        setId(View.generateViewId());

        getSettings().setSupportZoom(true);

        // Force dark rendering for tab modes 1 and 2
        if (tab.themeIndex == 1 || tab.themeIndex == 2) {
            if (WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(getSettings(), WebSettingsCompat.FORCE_DARK_ON);
            }
        }

        getSettings().setJavaScriptEnabled(BrowserSettings.javaScriptEnabled);
        // When the offline flag is off, pages use cached copies when present and go to the network
        // only on a miss.
        if (!BrowserSettings.offlineReady) {
            getSettings().setDomStorageEnabled(true);
            getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        getSettings().setAllowFileAccess(true);
        getSettings().setAllowContentAccess(true);
        getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        getSettings().setGeolocationEnabled(true);
        getSettings().setDatabaseEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setBuiltInZoomControls(true);
        getSettings().setDisplayZoomControls(false);
        // Multiple windows plus automatic window opening send window.open calls and new-window
        // links to onCreateWindow in BrowserChromeClient.
        getSettings().setSupportMultipleWindows(true);
        String ua = BrowserSettings.UserAgent.userAgent;
        getSettings().setUserAgentString(ua);
        getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        getSettings().setAllowUniversalAccessFromFileURLs(false);
        getSettings().setAllowFileAccessFromFileURLs(false);
        getSettings().setLoadWithOverviewMode(true);
        getSettings().setUseWideViewPort(true);
        // Autoplay needs a user gesture exactly when autoplay is disabled in settings.
        getSettings().setMediaPlaybackRequiresUserGesture(BrowserSettings.autoplayDisabled);
        // The image flags are touched here only when blocking is on, leaving the WebView defaults
        // otherwise.
        if (BrowserSettings.blockImages) {
            getSettings().setBlockNetworkImage(BrowserSettings.blockImages);
            getSettings().setLoadsImagesAutomatically(!BrowserSettings.blockImages);
        }

        if (tab.themeIndex == 1 || tab.themeIndex == 2) {
            // Opaque black background for dark modes, so the view is black rather than white
            // before page content draws.
            setBackgroundColor(0xFF000000);
        }

        // The default clients are kept in fields so installPopupClients and trackPopupUrl can put
        // them back after temporary clients are swapped in.
        defaultWebViewClient = new BrowserWebViewClient(tab, this);
        this.setWebViewClient(defaultWebViewClient);
        defaultChromeClient = new BrowserChromeClient(tab, this);
        this.setWebChromeClient(defaultChromeClient);
        this.setDownloadListener(new DownloadStartListener(this));
        // Exposes the tab's stateSaver object to the scripts of every page loaded in this view
        // under a fixed global name.
        this.addJavascriptInterface(tab.stateSaver, "MXAndroid");

        // Third-party cookies are a per-view setting, so each new view needs this call.
        CookieManager.getInstance().setAcceptThirdPartyCookies(this, true);
    }

    /**
     * Applies the browser settings that can change after this view was built: JavaScript, the user
     * agent and image blocking.
     */
    public final void applySettings() {
        getSettings().setJavaScriptEnabled(BrowserSettings.javaScriptEnabled);
        getSettings().setUserAgentString(BrowserSettings.UserAgent.userAgent);
        // Both image flags are set on every call, so turning blocking off also turns automatic
        // image loading back on.
        getSettings().setBlockNetworkImage(BrowserSettings.blockImages);
        getSettings().setLoadsImagesAutomatically(!BrowserSettings.blockImages);
    }

    /**
     * Forgets the current page before another one is loaded in its place.
     */
    public final void reset() {
        stopLoading();
        clearHistory();
        // Emptying resourceUrls makes the next refreshTitleState see no media.
        resourceUrls.clear();
        visitedUrls.clear();
        currentHost = "";
        // Clearing pendingUrl lets a popup client record a new first URL and arm its timers again.
        pendingUrl = null;
    }

    /**
     * Sorts a subresource request into one of three results: 1 when no bucket matched or no rule
     * decided, 2 to block, 3 to allow without further checks. The page host picks a bucket through
     * rootRuleKeys, then the bucket's rules are tried against the request host and path, and the
     * first deciding rule wins. An empty key or rule, or a matched key without a bucket, throws
     * out to the caller.
     */
    public static int classifyRequest(String pageHost, String requestHost, String path) {
        String matchedRoot = null;
        int slotRule;
        int idx;

        // --- Locate the rule bucket for this page host ---
        for (slotRule = 0; slotRule < rootRuleKeys.length; slotRule++) {
            // Wildcard keys skip two leading characters: *.example.com matches any page host
            // ending in example.com, including notexample.com, and ~.ads matches any host
            // containing ads.
            switch (rootRuleKeys[slotRule].charAt(0)) {
            case '*':
                if (pageHost.endsWith(rootRuleKeys[slotRule].substring(2))) {
                    matchedRoot = rootRuleKeys[slotRule];
                }
                break;
            case '~':
                if (pageHost.contains(rootRuleKeys[slotRule].substring(2))) {
                    matchedRoot = rootRuleKeys[slotRule];
                }
                break;
            default:
                // A plain key stores the page host rather than the key, so the bucket is looked up
                // by the page host text; FileUtils.sameChars decides the match.
                if (FileUtils.sameChars(pageHost, rootRuleKeys[slotRule])) {
                    matchedRoot = pageHost;
                }
                break;
            }
            if (matchedRoot != null) {
                break;
            }
        }
        // No bucket for this page, so the general block lists decide.
        if (matchedRoot == null) {
            return 1;
        }
        String[] rules = categoryRules.get(matchedRoot);

        // --- Walk the rule bucket ---
        int count = 0;
        for (idx = 0; idx < rules.length; idx++) {
            switch (rules[idx].charAt(0)) {
            case '!':
                switch (rules[idx].charAt(1)) {
                // An != rule is an allow list of |-separated fragments and always ends the walk: 3
                // when the request host contains any fragment, 2 when it contains none. For
                // !=cdn|static and host static.example.net, count is 1 and the result is 3.
                case '=':
                    count = 0;
                    String[] variants = rules[idx].substring(2).split("\\|");
                    for (int v = 0; v < variants.length; v++) {
                        if (requestHost.contains(variants[v])) {
                            count++;
                        }
                    }
                    if (count == 0) {
                        return 2;
                    } else {
                        return 3;
                    }
                // A !! rule packs a two-digit count at index 2 to 3, a two-character separator
                // used as a regular expression at index 4 to 5, and a fragment from index 6. For
                // !!02\.cdn and host a.cdn.net, splitting on the dot gives three parts, actual is
                // 2, and the request is blocked. A malformed count is swallowed and the walk
                // continues.
                case '!':
                    try {
                        if (requestHost.contains(rules[idx].substring(6))) {
                            String sep = rules[idx].substring(4, 6);
                            int needed = Integer.parseInt(rules[idx].substring(2, 4));
                            int actual = requestHost.split(sep).length - 1;
                            if (actual == needed) {
                                return 2;
                            }
                        }
                    } catch (Exception e) {
                    }
                    break;
                }
                break;
            // Path rules: /~ checks the path for the text after two characters, /= checks host
            // followed by path, and any other / rule must be a prefix of the path, slash included.
            // The path here carries the ?query the caller appended.
            case '/':
                switch (rules[idx].charAt(1)) {
                case '~':
                    if (path.contains(rules[idx].substring(2))) {
                        return 2;
                    }
                    break;
                case '=':
                    if ((requestHost + path).contains(rules[idx].substring(2))) {
                        return 2;
                    }
                    break;
                default:
                    if (path.startsWith(rules[idx])) {
                        return 2;
                    }
                    break;
                }
                break;
            // Host rules: * is a suffix match from index 2, < a prefix match from index 1, ~ a
            // substring match from index 2, and anything else an exact match; each match blocks.
            case '*':
                if (requestHost.endsWith(rules[idx].substring(2))) {
                    return 2;
                }
                break;
            case '<':
                if (requestHost.startsWith(rules[idx].substring(1))) {
                    return 2;
                }
                break;
            case '~':
                if (requestHost.contains(rules[idx].substring(2))) {
                    return 2;
                }
                break;
            default:
                if (requestHost.equals(rules[idx])) {
                    return 2;
                }
                break;
            }
        }
        return 1;
    }

    /**
     * Joins the header entries that apply to requestHost into one comma-separated text, turning
     * each > into a space. Global * entries come first and are all kept; host entries are added
     * only when the same text is not already present. Example: * holds a>b and the host holds a>b
     * and c>d, giving a b, c d. With no entries the result is empty.
     */
    public static String buildHeaderSummary(String requestHost) {
        String result = "";
        if (headerRules.containsKey("*")) {
            String[] globalHeaders = headerRules.get("*");
            for (int hIdx = 0; hIdx < globalHeaders.length; hIdx++) {
                result = new StringBuilder(result).append(globalHeaders[hIdx].replace(">", " ")).append(", ").toString();
            }
        }
        if (headerRules.containsKey(requestHost)) {
            String[] hostHeaders = headerRules.get(requestHost);
            for (int hIdx = 0; hIdx < hostHeaders.length; hIdx++) {
                String candidate = hostHeaders[hIdx].replace(">", " ") + ", ";
                // The test is a substring test on the text so far, so a candidate that appears
                // inside a longer earlier entry also counts as present.
                if (!result.contains(candidate)) {
                    result = result + candidate;
                }
            }
        }
        if (result.endsWith(", ")) {
            return result.substring(0, result.length() - 2);
        } else {
            return result;
        }
    }

    /**
     * Decides from substrings of the lowercased text whether a request looks like audio or video.
     * Exclusions win over media markers anywhere in the text, so /clip.mp4?cb=app.js is rejected
     * while /live/index.M3U8?t=1 is accepted. The caller passes path plus query, not the host.
     */
    public static boolean isMediaUrl(String rawUrl) {
        String url = rawUrl.toLowerCase();
        // Exclude common non-media resources
        if (url.contains(".jpg") || url.contains(".jpeg") || url.contains(".png") ||
                url.contains(".gif") || url.contains(".ico") || url.contains(".svg") ||
                url.contains(".webp") || url.contains(".ttf") || url.contains(".json") ||
                url.contains(".php") || url.contains(".js") || url.contains(".css")) {
            return false;
        }
        // Detect media patterns
        return url.contains(".m3u8") || url.contains(".mp4") || url.contains(".webm") || url.contains(".vp9") ||
                url.contains(".mp3") || url.contains(".m2ts") || url.contains(".avi") || url.contains(".mkv");
    }

    /**
     * Shows or hides the media action button from whether any media URL was collected.
     * suppressNext works as a latch: showing sets it, after which neither a new pulse nor a hide
     * happens here until it is cleared again. Nothing changes while reading mode is active. It is
     * called from shouldInterceptRequest, off the UI thread, which is why both branches post their
     * work to the activity.
     */
    public final void refreshTitleState() {
        AddressBarView info = tab.toolbarView;
        boolean show = resourceUrls.size() > 0;
        // Show or hide the banner via animation
        if (!info.suppressNext && JsScripts.JsScriptsHolder.readingMode == null) {
            if (!show) {
                info.tab.activity.runDelayed(new RemoveActionButtonTask(info), 0L);
                info.suppressNext = false;
            } else {
                info.suppressNext = true;
                TextView button = info.actionButton;
                info.tab.activity.runDelayed(new PulseAnimator(info, button), 0L);
            }
        }
    }

    public MonumentWebView getInstance() {
        return this;
    }

    /**
     * Never returns null: a null title from WebView becomes the text null through string
     * concatenation.
     */
    @Override
    @androidx.annotation.NonNull
    public String getTitle() {
        return "" + super.getTitle();
    }

    /**
     * Called from the constructor, so an override runs before the view's settings and clients are
     * in place.
     */
    public UrlAdapter getUrlAdapter() {
        return new DefaultUrlAdapter();
    }

    /**
     * Same as getTitle: a view without a URL reports the text null, so callers comparing this
     * result with null always see a value.
     */
    @Override
    public String getUrl() {
        return "" + super.getUrl();
    }

    /**
     * Moves currentHost to the previous history entry's host before navigating, so request
     * filtering uses the destination page's host. A failure here is ignored and the navigation
     * still happens.
     */
    @Override
    public final void goBack() {
        try {
            WebBackForwardList history = copyBackForwardList();
            if (history.getCurrentIndex() > 0) {
                currentHost = Uri.parse(history.getItemAtIndex(history.getCurrentIndex() - 1).getUrl()).getHost();
            }
        } catch (Exception e) {
        }
        super.goBack();
    }

    /**
     * Records the target host and shows it in the address bar, then starts the progress bar and
     * puts the full URL in the tab controls. Each UI step is wrapped separately, so a failure
     * there never prevents super.loadUrl.
     */
    @Override
    public final void loadUrl(String url) {
        try {
            currentHost = Uri.parse(url).getHost();
            tab.toolbarView.urlDisplay.setText(this.currentHost);
        } catch (Exception e) {
        }
        // Start the progress bar for this load.
        try {
            AddressBarView infoProgress = tab.toolbarView;
            infoProgress.tab.activity.runTask(new ProgressStartTask(infoProgress));
            tab.tabControls.setText(url);
        } catch (Exception e) {
        }
        super.loadUrl(url);
    }

    /**
     * Same steps as the one-argument loadUrl, with extraHeaders passed through; the two overloads
     * must stay in step.
     */
    @Override
    public final void loadUrl(String url, Map<String, String> extraHeaders) {
        try {
            currentHost = Uri.parse(url).getHost();
            tab.toolbarView.urlDisplay.setText(this.currentHost);
        } catch (Exception e) {
        }
        // Start the progress bar for this load.
        try {
            AddressBarView infoProgress = tab.toolbarView;
            infoProgress.tab.activity.runTask(new ProgressStartTask(infoProgress));
            tab.tabControls.setText(url);
        } catch (Exception e) {
        }
        super.loadUrl(url, extraHeaders);
    }

    /**
     * Delegates to the helper, which the constructor creates just before its own call to this
     * method.
     */
    @Override
    public void setNestedScrollingEnabled(boolean flag) {
        nestedHelper.setNestedScrollingEnabled(flag);
    }

    /**
     * Looks up suffix rules by the last five characters read backwards, then tests each rule in
     * that bucket with endsWith. For tracker.io the last five are er.io, so the key is oi.re. A
     * text shorter than five characters never matches.
     */
    public static boolean matchesSuffixRule(String url) {
        if (url.length() >= 5) {
            char[] rev = new char[5];
            String last = url.substring(url.length() - 5);
            rev[0] = last.charAt(4);
            rev[1] = last.charAt(3);
            rev[2] = last.charAt(2);
            rev[3] = last.charAt(1);
            rev[4] = last.charAt(0);
            String key = String.valueOf(rev);

            if (suffixRules.containsKey(key)) {
                ArrayList<String> rules = suffixRules.get(key);
                for (int i = 0; i < rules.size(); i++) {
                    if (url.endsWith(rules.get(i))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns an empty response when the text or path hits any block list, and null to let the
     * request load. The order is suffix map, suffixes, prefixes, fragments, then path rules, and
     * the first hit wins; any unexpected exception also gives null. The first argument is only
     * matched as text, and shouldInterceptRequest passes the host. isBlockedRequest runs the same
     * checks as a boolean, so changing one without the other makes navigation and subresource
     * filtering disagree.
     */
    public static WebResourceResponse interceptIfBlocked(String url, String path) {
        try {
            if (matchesSuffixRule(url)) {
                return emptyResponse();
            }

            int i = 0;
            while (i < blockedUrlSuffixes.length) {
                if (url.endsWith(blockedUrlSuffixes[i])) {
                    return emptyResponse();
                }
                i++;
            }

            i = 0;
            while (i < blockedUrlPrefixes.length) {
                if (url.startsWith(blockedUrlPrefixes[i])) {
                    return emptyResponse();
                }
                i++;
            }

            i = 0;
            while (i < blockedUrlFragments.length) {
                if (url.contains(blockedUrlFragments[i])) {
                    return emptyResponse();
                }
                i++;
            }

            i = 0;
            while (i < blockedPathRules.length) {
                // Each path rule has its own catch, so a one-character rule that fails at
                // charAt(1) is skipped rather than ending the scan.
                try {
                    if (blockedPathRules[i].charAt(1) == '~') {
                        if (path.contains(blockedPathRules[i].substring(2))) {
                            return emptyResponse();
                        }
                    } else if (path.startsWith(blockedPathRules[i])) {
                        return emptyResponse();
                    }
                } catch (Exception ex) {
                }
                i++;
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Boolean form of interceptIfBlocked, used for navigations, where true cancels the load. An
     * exception anywhere ends the scan with false.
     */
    public static boolean isBlockedRequest(String host, String path) {
        try {
            if (matchesSuffixRule(host)) {
                return true;
            }

            int j = 0;
            while (j < blockedUrlSuffixes.length) {
                if (host.endsWith(blockedUrlSuffixes[j])) {
                    return true;
                }
                j++;
            }

            j = 0;
            while (j < blockedUrlPrefixes.length) {
                if (host.startsWith(blockedUrlPrefixes[j])) {
                    return true;
                }
                j++;
            }

            j = 0;
            while (j < blockedUrlFragments.length) {
                if (host.contains(blockedUrlFragments[j])) {
                    return true;
                }
                j++;
            }

            j = 0;
            while (j < blockedPathRules.length) {
                try {
                    if (blockedPathRules[j].charAt(1) == '~') {
                        if (path.contains(blockedPathRules[j].substring(2))) {
                            return true;
                        }
                    } else if (path.startsWith(blockedPathRules[j])) {
                        return true;
                    }
                } catch (Exception ex) {
                }
                j++;
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Callers treat true as an exemption: a navigation to a matching host is never cancelled, and
     * requests from a page on a matching host skip every check after classifyRequest. Each rule
     * has its own catch, so an empty rule is skipped.
     */
    public static boolean isBlockedHost(String host) {
        int k = 0;
        while (k < blockedRequestRules.length) {
            try {
                char c = blockedRequestRules[k].charAt(0);
                if (c != '*') {
                    if (c == '~') {
                        if (host.contains(blockedRequestRules[k].substring(2))) {
                            return true;
                        }
                    } else if (FileUtils.sameChars(host, blockedRequestRules[k])) {
                        return true;
                    }
                } else if (host.endsWith(blockedRequestRules[k].substring(2))) {
                    return true;
                }
            } catch (Exception ex) {
            }
            k++;
        }
        return false;
    }

    /**
     * True when host equals an entry of the prefix bucket; otherwise it falls back to the full
     * isBlockedRequest scan, so a bucket can only add blocks.
     */
    public static boolean matchesHostRule(String host, String path, ArrayList<String> hosts) {
        int m = 0;
        while (m < hosts.size()) {
            if (host.equals(hosts.get(m))) {
                return true;
            }
            m++;
        }
        return isBlockedRequest(host, path);
    }

    /**
     * Hands a URL to another app when its host has an entry in externalAppRules and the path
     * starts with one of that entry's prefixes. With a colon in element 0, the matched prefix is
     * replaced by element 0 and the result is parsed as an intent URI; otherwise the URL is sent
     * as a view intent to the package in element 0. Returns true only when an activity was
     * started, and does nothing unless antisocialEnabled is set.
     */
    public static boolean tryOpenExternalApp(String url) {
        try {
            Uri uri = Uri.parse(url);
            if (BrowserSettings.antisocialEnabled) {
                String host = uri.getHost();
                String path = uri.getPath();
                if (externalAppRules.containsKey(host)) {
                    String[] rules = externalAppRules.get(host);
                    int n = 1;

                    if (rules[0].contains(":")) {
                        String uriPath = uri.getPath() + "?" + uri.getQuery();
                        for (n = 1; n < rules.length; ++n) {
                            if (uriPath.startsWith(rules[n])) {
                                String intentData = rules[0] + uriPath.substring(rules[n].length());
                                Intent intent = Intent.parseUri(intentData, Intent.URI_INTENT_SCHEME);
                                // The browsable category with no component or selector leaves the
                                // choice of app to the system, based on the intent's data.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                try {
                                    FileScanner.instance.startActivity(intent);
                                    return true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return false;
                                }
                            }
                        }
                    } else {
                        for (n = 1; n < rules.length; ++n) {
                            // This branch compares the bare path, without the query.
                            if (path.startsWith(rules[n])) {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(uri);
                                intent.setPackage(rules[0]);
                                try {
                                    FileScanner.instance.startActivity(intent);
                                    return true;
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    return false;
                                }
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return false;
    }

    /**
     * A zero-byte HTML body that blocks a request without showing an error page; a new stream is
     * built on each call because a response body can be read only once.
     */
    public static WebResourceResponse emptyResponse() {
        return new WebResourceResponse("text/html", "utf-8",
                new ByteArrayInputStream(new byte[0]));
    }

    /**
     * The flag is set before the WebView is torn down, so anything checking destroyed sees it from
     * the start of teardown.
     */
    @Override
    public final void destroy() {
        destroyed = true;
        super.destroy();
    }

    /**
     * Nested scrolling calls go to the AndroidX helper with type 0, the touch type, so a
     * coordinating parent can react to this view's drags and flings.
     */
    @Override
    public final boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public final boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public final boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow, 0);
    }

    @Override
    public final boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow, 0);
    }

    @Override
    public final boolean hasNestedScrollingParent() {
        return nestedHelper.hasNestedScrollingParent(0);
    }

    @Override
    public final boolean isNestedScrollingEnabled() {
        return nestedHelper.isNestedScrollingEnabled();
    }

    /**
     * Only strings not starting with http are handled, parsed as intent URIs; the browsable
     * category and the cleared component and selector let the system choose a handler from the
     * data. A string that fails to parse, or that no app can open, is dropped without notice.
     */
    public final void openExternalIntent(String uri) {
        if (!uri.startsWith("http")) {
            try {
                Intent urlIntent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
                urlIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                urlIntent.setComponent(null);
                urlIntent.setSelector(null);
                tab.activity.startActivity(urlIntent);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * Swaps in temporary clients; the replacement view client puts both defaults back when the
     * first page finishes. Until then the default ad blocking and URL handling do not run for this
     * view.
     */
    public final void installPopupClients() {
        this.setWebChromeClient(new ProgressChromeClient());
        this.setWebViewClient(new android.webkit.WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                setWebViewClient(defaultWebViewClient);
                setWebChromeClient(defaultChromeClient);
            }
        });
    }

    /**
     * Asks the tab's current view for the focused link through a message whose data holds url and
     * title for links and src for images. The link falls back from url to src to the hit test
     * extra, and no menu appears when all three are missing. The lookup goes through tab.webView,
     * which need not be this view.
     */
    @Override
    public final void onCreateContextMenu(ContextMenu menu) {
        HitTestResult r = this.getHitTestResult();
        try {
            String pageUrl = tab.webView.getUrl();
            Message message = tab.webView.getHandler().obtainMessage();
            tab.webView.requestFocusNodeHref(message);
            BaseBundle data = message.getData();
            String link = data.getString("url");
            String title = data.getString("title");
            if (link == null) {
                link = data.getString("src");
            }
            if (link == null) {
                link = r.getExtra();
            }
            if (link != null) {
                new TabPopup().showLinkMenu(link, title, tab, tab.activity, r, pageUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * The WebView handles the touch first; a copy of the event then drives nested scrolling, so a
     * parent can take part of each vertical drag. The result from super is returned unchanged.
     */
    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        boolean handled = super.onTouchEvent(event);
        final int[] scrollOffset = this.scrollOffset;
        final int[] scrollConsumed = this.scrollConsumed;

        MotionEvent vtev = MotionEvent.obtain(event);
        int action = vtev.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }
        int y = (int) vtev.getY();
        vtev.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = y;
                lastTouchX = (int) vtev.getX();
                startNestedScroll(View.SCROLL_AXIS_VERTICAL);
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY is positive when the finger moves up. Example: lastTouchY 500 and y 480
                // give 20; if the parent consumes 12 in pre-scroll, 8 remains for
                // dispatchNestedScroll.
                int deltaY = lastTouchY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffset)) {
                    deltaY -= scrollConsumed[1];
                    // The view itself may have moved in the window by scrollOffset[1]; shifting
                    // lastTouchY and nestedOffsetY by the same amount keeps the next delta
                    // measured against the finger rather than the moving view.
                    lastTouchY = y - scrollOffset[1];
                    vtev.offsetLocation(0, -scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                }
                if (dispatchNestedScroll(0, scrollOffset[1], 0, deltaY, scrollOffset)) {
                    vtev.offsetLocation(0, scrollOffset[1]);
                    nestedOffsetY += scrollOffset[1];
                    lastTouchY -= scrollOffset[1];
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            // Both up and cancel end the nested scroll, so the parent is released however the
            // gesture ends.
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                break;
        }
        return handled;
    }

    @Override
    public final boolean startNestedScroll(int axes) {
        return nestedHelper.startNestedScroll(axes, 0);
    }

    @Override
    public final void stopNestedScroll() {
        nestedHelper.stopNestedScroll(0);
    }

    /**
     * View client shared by tab views. Both override callbacks run the URL handler and ad-block
     * checks, page start and finish update the address bar, and request interception blocks
     * subresources. The view reference is set to null after a renderer crash.
     */
    public static class BrowserWebViewClient extends WebViewClient {
        public BrowserTab tab;
        public MonumentWebView webView;

        public BrowserWebViewClient(BrowserTab tab, MonumentWebView webView) {
            this.tab = tab;
            this.webView = webView;
        }

        /**
         * Older-API override. Order: urlHandler, then ad blocking with exempt hosts first and then
         * the prefix bucket or the full scan, then super-cache, which reopens every navigation in
         * a fresh tab. Any exception in the first two steps is printed and the checks fall through
         * to super-cache.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView w, final String uri) {
            try {
                Uri parsedUri = Uri.parse(uri);
                if (urlHandler.handleUrl(parsedUri, this.webView)) {
                    return true;
                }
                if (BrowserSettings.adBlockList1Enabled) {
                    // Extract the host and path to match against blocklists.
                    String requestHost = parsedUri.getHost();
                    // Path and query are joined with ?, so a URL without a query gives ?null,
                    // which path rules see as it stands. A URL without a host throws in the next
                    // line and skips ad blocking.
                    String requestPath = parsedUri.getPath() + "?" + parsedUri.getQuery();
                    // Resolve the matching host/ad rules for this request.
                    String hostPrefix = requestHost.length() < 5 ? requestHost : requestHost.substring(0, 5);
                    webView.currentHost = requestHost;
                    boolean exception = isBlockedHost(requestHost);
                    boolean adBlocked = false;
                    if (exception) {
                        adBlocked = false;
                    } else if (hostRules.containsKey(hostPrefix)) {
                        adBlocked = matchesHostRule(requestHost, requestPath, hostRules.get(hostPrefix));
                    } else {
                        adBlocked = isBlockedRequest(requestHost, requestPath);
                    }
                    // Handle blocked or interceptable resources.
                    if (adBlocked) {
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (BrowserSettings.superCacheEnabled) {
                this.tab.activity.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tab.tabHistory.createFreshTab().loadUrl(uri);
                    }
                }, 0L);
                return true;
            }
            return false;
        }

        /**
         * Newer-API override with the same first steps as the string version, plus putting the URL
         * in the tab controls. Super-cache here moves only real clicks, a gesture with GET, to a
         * fresh tab; other requests go on to LoadWithHeadersRunnable when isAntisocialEnabled is
         * true.
         */
        @Override
        @TargetApi(Build.VERSION_CODES.N)
        public boolean shouldOverrideUrlLoading(WebView view, final WebResourceRequest request) {
            try {
                final Uri parsedUri = request.getUrl();
                webView.tab.tabControls.setText(parsedUri.toString());
                if (urlHandler.handleUrl(parsedUri, this.webView)) {
                    return true;
                }
                if (BrowserSettings.adBlockList1Enabled) {
                    // Extract the host and path to match against blocklists.
                    String requestHost = parsedUri.getHost();
                    String requestPath = parsedUri.getPath() + "?" + parsedUri.getQuery();
                    // Resolve the matching host/ad rules for this request.
                    String hostPrefix = requestHost.length() < 5 ? requestHost : requestHost.substring(0, 5);
                    webView.currentHost = requestHost;
                    boolean exception = isBlockedHost(requestHost);
                    boolean adBlocked = false;
                    if (exception) {
                        adBlocked = false;
                    } else if (hostRules.containsKey(hostPrefix)) {
                        adBlocked = matchesHostRule(requestHost, requestPath, hostRules.get(hostPrefix));
                    } else {
                        adBlocked = isBlockedRequest(requestHost, requestPath);
                    }
                    // Handle blocked or interceptable resources.
                    if (adBlocked) {
                        return true;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (BrowserSettings.superCacheEnabled) {
                boolean isRealClick = request.hasGesture() && FileUtils.sameChars(request.getMethod(), "GET");
                if (isRealClick) {
                    this.tab.activity.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            request.getRequestHeaders();
                            // The fresh tab is flagged as redirecting and loads a stub page titled
                            // with the escaped target URL; its onPageFinished then replaces the
                            // location with redirectUrl. The stub's base URL, which sets the
                            // origin it loads under, is the target itself when adBlockList2Enabled
                            // is set, otherwise the page that was clicked.
                            MonumentWebView newTab = tab.tabHistory.createFreshTab();
                            newTab.redirecting = true;
                            newTab.redirectUrl = request.getUrl().toString();
                            String currentUrl = webView.getUrl();
                            String baseURL = null;
                            if (BrowserSettings.adBlockList2Enabled) {
                                baseURL = newTab.redirectUrl;
                            } else {
                                baseURL = currentUrl;
                            }
                            newTab.loadDataWithBaseURL(baseURL, new StringBuilder("<html><title>")
                                    .append(TextUtils.htmlEncode(newTab.redirectUrl))
                                    .append("</title></html>").toString(), "text/html", "UTF-8", null);
                        }
                    }, 0L);
                    return true;
                }
            }
            if (BrowserSettings.isAntisocialEnabled()) {
                try {
                    // Returning true stops the WebView's own load; the posted runnable then
                    // performs it.
                    this.tab.activity.runDelayed(new LoadWithHeadersRunnable(view, request), 0L);
                    return true;
                } catch (Exception ex) {
                    ex.printStackTrace();
                    return false;
                }
            }
            return false;
        }

        /**
         * Skipped entirely for a redirect stub. Otherwise clears the SSL flag and both URL lists,
         * updates the address bar and expands the app bar, animated only for the alternate bar.
         */
        @Override
        public void onPageStarted(WebView w, String uri, Bitmap icon) {
            if (this.webView.redirecting) return;
            this.webView.sslError = false;
            this.webView.visitedUrls.clear();
            this.webView.resourceUrls.clear();
            if (!this.tab.closed) {
                if (tab.webView.getUrl() != null) {
                    tab.updateUrlBar(tab.webView.getUrl());
                }
                if (tab.alternateAppBar != null) {
                    tab.alternateAppBar.setExpanded(true, true);
                } else {
                    tab.appBar.setExpanded(true, false);
                }
                if (tab.themeIndex == 1 || tab.themeIndex == 2) {
                    if (!WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                        this.webView.setAlpha(0.0f);
                    }
                }
            }
            // While pageReady is false, a new thread pauses this view on the UI thread, polls the
            // flag every 50 ms, then resumes the view. One thread starts per page start before the
            // flag turns true, and each ends only once it does.
            if (!pageReady && BrowserSettings.adBlockList1Enabled) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        tab.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.onPause();
                            }
                        });
                        while (!pageReady) {
                            try {
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        tab.activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                webView.onResume();
                            }
                        });
                    }
                }).start();
            }
        }

        /**
         * For a redirect stub it clears the flag, shows the target host and replaces the location
         * by script, which adds no history entry; JSONObject.quote turns the URL into a valid
         * quoted string literal. Otherwise it refreshes the address bar, title and tab actions and
         * sets or clears the warning icon.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (this.tab.closed) return;
            if (this.webView.redirecting) {
                this.webView.redirecting = false;
                if (this.webView.redirectUrl != null) {
                    try {
                        this.webView.currentHost = Uri.parse(this.webView.redirectUrl).getHost();
                        this.webView.tab.toolbarView.urlDisplay.setText(this.webView.currentHost);
                    } catch (Exception e) {
                    }
                    this.webView.evaluateJavascript(new StringBuilder("document.location.replace(")
                            .append(JSONObject.quote(this.webView.redirectUrl)).append(")").toString(),
                            BrowserTab.emptyCallback);
                }
                this.webView.redirectUrl = null;
            } else {
                // Only the tab's current view may change the address bar; another view in the same
                // tab still refreshes title and actions.
                if (tab.webView == view) {
                    tab.updateUrlBar(url);
                }
                tab.updateTitle();
                tab.activity.runOnUiThread(new TabActionTask(tab, 1));
                // The warning icon appears after an SSL error or when the toolbar reports the page
                // untrusted; suggestionActive keeps it from being set again on each finish, and
                // the other branch always clears it.
                if (this.tab.webView.sslError || !this.tab.toolbarView.getTrust()) {
                    AddressBarView info = this.tab.toolbarView;
                    if (!info.suggestionActive) {
                        info.suggestionActive = true;
                        try {
                            info.urlDisplay.setCompoundDrawablePadding(Dimens.smallSpace);
                            info.urlDisplay.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_baseline_report_problem_24px, 0, 0, 0);
                        } catch (Exception e) {
                        }
                    }
                } else {
                    AddressBarView info = this.tab.toolbarView;
                    info.suggestionActive = false;
                    try {
                        info.urlDisplay.setCompoundDrawablePadding(0);
                        info.urlDisplay.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    } catch (Exception e) {
                    }
                }
            }
        }

        /**
         * Runs on a WebView background thread for each request. Media URLs are collected first,
         * whether or not ad blocking is on. With ad blocking on it waits for rule loading, asks
         * classifyRequest, then checks for an exempt page, then the prefix bucket, then
         * interceptIfBlocked. Any exception blocks the request with an empty body.
         */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView w, final WebResourceRequest request) {
            try {
                final Uri uri = request.getUrl();
                final String url = uri.toString();
                // Data URIs are not inspected.
                if (url.startsWith("data:")) return null;
                String host = uri.getHost();
                String requestPath = uri.getPath() + "?" + uri.getQuery();
                // Track media resources
                if (isMediaUrl(requestPath)) {
                    // Each hit is appended without a duplicate check, so a repeated media URL
                    // appears more than once.
                    this.webView.resourceUrls.add(url);
                    this.webView.refreshTitleState();
                }
                if (BrowserSettings.adBlockList1Enabled) {
                    if (BrowserSettings.filterRuleLines != null) {
                        // While filterRuleLines is non-null, each request sleeps 100 ms at a time
                        // on this background thread; a page on one fixed domain skips the wait and
                        // loads unfiltered.
                        while (BrowserSettings.filterRuleLines != null) {
                            if (this.webView.currentHost.endsWith("myorions.com")) return null;
                            Thread.sleep(100);
                        }
                    }
                    String hostPrefix = host.length() < 5 ? host : host.substring(0, 5);
                    int classification = classifyRequest(this.webView.currentHost, host, requestPath);
                    // Classification 2, case 1, blocks; 3, case 2, allows without further checks;
                    // 1 falls through to the general lists.
                    switch (classification - 1) {
                    case 1:
                        return emptyResponse();
                    case 2:
                        return null;
                    }
                    if (isBlockedHost(this.webView.currentHost)) {
                        return null;
                    }
                    System.currentTimeMillis();
                    // An exact host in the prefix bucket blocks at once; both branches end with
                    // interceptIfBlocked on the host and path.
                    if (hostRules.containsKey(hostPrefix)) {
                        ArrayList<String> entries = hostRules.get(hostPrefix);
                        int n = 0;
                        while (n < entries.size()) {
                            if (host.equals(entries.get(n))) return emptyResponse();
                            n++;
                        }
                        return interceptIfBlocked(host, requestPath);
                    } else {
                        return interceptIfBlocked(host, requestPath);
                    }
                } else {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return emptyResponse();
            }
        }

        /**
         * Records the error for the warning icon, then proceeds only when a marker file named
         * sslUnsecure sits beside the backup root directory; otherwise the load is cancelled.
         */
        @Override
        public void onReceivedSslError(WebView w, SslErrorHandler error, SslError sslerror) {
            this.webView.sslError = true;
            File sslFlagFile = new File(FileUtils.backupRootDir.getParentFile(), "sslUnsecure");
            if (sslFlagFile.exists()) {
                error.proceed();
            } else {
                error.cancel();
            }
        }

        /**
         * Rebuilds each tab whose view lost its renderer. Returning true tells the WebView the app
         * handled the loss, so the app process keeps running; the crashed view cannot be used
         * again, which is why it is removed and every tab reference to it is replaced.
         */
        @TargetApi(Build.VERSION_CODES.O)
        @Override
        public boolean onRenderProcessGone(WebView w, RenderProcessGoneDetail detail) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                return false;
            }
            super.onRenderProcessGone(w, detail);
            this.webView = null;
            final MonumentWebView crashedWebView = (MonumentWebView) w;
            for (int i = 0; i < BrowserTab.openTabs.size(); i++) {
                if (BrowserTab.openTabs.get(i).webView == crashedWebView) {
                    BrowserTab crashedTab = BrowserTab.openTabs.get(i);
                    crashedTab.removeView(crashedTab.webView);
                    crashedTab.webView = null;
                    // The new view is built with this client's tab, and the old views in the tab
                    // history are destroyed.
                    crashedTab.webView = new MonumentWebView(this.tab.activity, this.tab);
                    crashedTab.tabHistory.destroyAll();
                    if (crashedTab.overlayShown) {
                        if (BrowserSettings.popoutBlocked) {
                            BrowserTab.detachFromWindow(crashedTab);
                        }
                        this.tab.toolbarView.tabsButton.performClick();
                    }
                    // The current tab gets the new view added on top, registered in its history
                    // with currentIndex pointing at it. A background tab places it at the back and
                    // reloads its saved state from the temp folder once, guarded by the closed
                    // flag.
                    if (crashedTab == crashedTab.activity.currentTab) {
                        crashedTab.addView(crashedTab.webView);
                        BrowserTab.TabHistory history = crashedTab.tabHistory;
                        MonumentWebView newWebView = crashedTab.webView;
                        history.tabs.add(newWebView);
                        history.currentIndex = history.tabs.indexOf(newWebView);
                        crashedTab.applyLayoutParams();
                    } else {
                        crashedTab.addView(crashedTab.webView, 0);
                        crashedTab.layoutWebView();
                        if (!crashedTab.closed) {
                            crashedTab.closed = true;
                            crashedTab.loadSavedTab(new File(FileUtils.tempDir, crashedTab.tabFolder), false);
                        }
                    }

                }
            }
            return true;
        }
    }

    /**
     * Client for views created for page-opened windows. Once closed is set or popupTab is cleared,
     * the lifecycle and interception callbacks return early and requests load unfiltered. A
     * navigation to another app or a blocked target closes the popup shortly after; the first real
     * navigation shows the tab as a card.
     */
    public static final class PopupWebViewClient extends BrowserWebViewClient {
        public MonumentWebView popupWebView;
        public BrowserTab popupTab;
        /**
         * closed and a null popupTab both mean the popup is gone; navigationReported makes the
         * card appear only once.
         */
        public boolean closed = false;
        public boolean navigationReported = false;

        public PopupWebViewClient(final BrowserTab tab, MonumentWebView webView) {
            super(tab, webView);
            this.popupTab = tab;
            this.popupWebView = webView;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            if (closed || popupTab == null) return;
            super.onLoadResource(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (closed || popupTab == null) return null;
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (closed || popupTab == null) return null;
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        @TargetApi(Build.VERSION_CODES.O)
        public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
            if (closed || popupTab == null) return true;
            return super.onRenderProcessGone(view, detail);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            if (closed || popupTab == null) return;
            super.onReceivedSslError(view, handler, error);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (closed || popupTab == null) return;
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Non-web schemes go to openExternalIntent and close the popup; otherwise the base checks
         * run, and a navigation they cancel also closes it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Remember the first URL of this popup
            trackPopupUrl(url);

            // Non-web schemes are handed to other apps
            try {
                String parsedUrl = Uri.parse(url).toString();
                if (!parsedUrl.startsWith("http") && !parsedUrl.startsWith("about:")
                        && !parsedUrl.startsWith("javascript:") && !parsedUrl.startsWith("chrome:")) {
                    popupTab.webView.openExternalIntent(url);
                    closePopupLater();
                    return true;
                }
            } catch (Exception e) {
            }
            // Fall back to the regular handling.
            if (super.shouldOverrideUrlLoading(view, url)) {
                closePopupLater();
                return true;
            }
            // Mark the popup tab as shown once it navigates to a real URL.
            if (!navigationReported) {
                popupTab.showAsCard(false);
                navigationReported = true;
            }
            // Let the WebView load the URL
            return false;
        }

        /**
         * Repeats the ad-block checks instead of calling the base version, so the URL handler,
         * super-cache and header loading do not apply to popups on this API.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            final Uri parsedUri = request.getUrl();
            String uri = parsedUri.toString();

            // Remember the first URL of this popup
            trackPopupUrl(uri);

            // Non-web schemes are handed to other apps
            try {
                if (!uri.startsWith("http") && !uri.startsWith("about:")
                        && !uri.startsWith("javascript:") && !uri.startsWith("chrome:")) {
                    popupTab.webView.openExternalIntent(parsedUri.toString());
                    closePopupLater();
                    return true;
                }
            } catch (Exception e) {
            }
            try {
                if (BrowserSettings.adBlockList1Enabled) {
                    final String requestHost = parsedUri.getHost();
                    final String requestPath = parsedUri.getPath() + "?" + parsedUri.getQuery();
                    String hostPrefix = requestHost.length() < 5 ? requestHost : requestHost.substring(0, 5);
                    popupWebView.currentHost = requestHost;
                    boolean exception = isBlockedHost(requestHost);
                    boolean adBlocked = false;
                    if (exception) {
                        adBlocked = false;
                    } else if (hostRules.containsKey(hostPrefix)) {
                        adBlocked = matchesHostRule(requestHost, requestPath, hostRules.get(hostPrefix));
                    } else {
                        adBlocked = isBlockedRequest(requestHost, requestPath);
                    }
                    if (adBlocked) {
                        closePopupLater();
                        return true;
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Mark the popup tab as shown once it navigates to a real URL.
            if (!navigationReported) {
                popupTab.showAsCard(false);
                navigationReported = true;
            }
            // Let the WebView load the URL
            return false;
        }

        // Remember the first navigation, then clear it and restore the default client later
        public void trackPopupUrl(String url) {
            // Acts only on the first URL: it stores it, clears it after three minutes, and after
            // 30 seconds puts the popup view's default client back. Both timers do nothing if the
            // popup was closed in the meantime.
            if (popupTab.webView.pendingUrl == null) {
                popupTab.webView.pendingUrl = url;
                tab.activity.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (closed || popupTab == null) return;
                            popupTab.webView.pendingUrl = null;
                        } catch (Exception ex) {
                        }
                    }
                }, 180000L);

                tab.activity.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (closed || popupTab == null) return;
                            MonumentWebView realWebView = popupTab.webView;
                            realWebView.setWebViewClient(realWebView.defaultWebViewClient);
                        } catch (Exception ex) {
                        }
                    }
                }, 30000L);
            }
        }

        /**
         * Closes the popup tab 2 ms later unless it is already closed or the user has made it the
         * current tab; closed and popupTab are then set so later callbacks return early.
         */
        public void closePopupLater() {
            popupTab.activity.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (closed || popupTab == null || popupTab.activity.currentTab == popupTab) return;
                    popupTab.closed = false;
                    popupTab.close();
                    closed = true;
                    popupTab = null;
                }
            }, 2L);
        }

        /**
         * Covers popups that load without passing through an override: the first finish shows the
         * card and starts URL tracking.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            if (closed || popupTab == null) return;
            if (!navigationReported) {
                popupTab.showAsCard(false);
                navigationReported = true;
                trackPopupUrl(url);
            }
            super.onPageFinished(view, url);
        }
    }

    /**
     * Inner class, so it reads and sets the outer view's currentHost and loading fields directly.
     */
    public final class BrowserChromeClient extends WebChromeClient {
        /**
         * customView and customViewCallback are both non-null exactly while a fullscreen view is
         * shown, since show and hide set and clear them together.
         */
        public View customView;
        public CustomViewCallback customViewCallback;
        public MonumentWebView webView;
        public BrowserTab tab;
        public boolean popupPending = false;

        public BrowserChromeClient(BrowserTab tab, MonumentWebView webView) {
            this.tab = tab;
            this.webView = webView;
        }

        @Override
        public boolean onCreateWindow(final WebView view, boolean isDialog, boolean isUserGesture,
                final android.os.Message resultMsg) {
            // popupPending limits window creation to one request per second; extra requests, and
            // every request when popups are blocked, return true without the result message being
            // sent, so no view is attached.
            if (popupPending || BrowserSettings.popupBlocked) {
                return true;
            }
            try {
                popupPending = true;
                // The worker thread only picks a route; each view is created and attached by
                // runnables posted to the activity.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Runnable openInTab = new Runnable() {
                            @Override
                            public void run() {
                                // Low-RAM mode gives the window an ordinary tab. Otherwise the new
                                // tab is taken off openTabs, its autoplay needs a gesture, and
                                // PopupWebViewClient manages it.
                                if (BrowserSettings.lowRamMode) {
                                    BrowserTab clientTab = tab.activity.newTab();
                                    clientTab.refreshLayout();
                                    try {
                                        WebViewTransport transport = (WebViewTransport) resultMsg.obj;
                                        transport.setWebView(clientTab.webView);
                                        resultMsg.sendToTarget();
                                    } catch (Exception ex) {
                                    }
                                } else {
                                    final BrowserTab clientTab = tab.activity.newTab();
                                    BrowserTab.openTabs.remove(clientTab);
                                    clientTab.webView.getSettings().setMediaPlaybackRequiresUserGesture(true);
                                    try {
                                        clientTab.webView.setWebViewClient(new PopupWebViewClient(clientTab, clientTab.webView));
                                        WebViewTransport transport = (WebViewTransport) resultMsg.obj;
                                        transport.setWebView(clientTab.webView);
                                        resultMsg.sendToTarget();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                        final Runnable openInBlank = new Runnable() {
                            @Override
                            public void run() {
                                // The blank route gives the window a plain WebView with scripts
                                // off and hands it to WebViewDestroyer 500 ms later.
                                WebView blankWebView = new WebView(tab.activity);
                                blankWebView.onResume();
                                blankWebView.getSettings().setJavaScriptEnabled(false);
                                blankWebView.getSettings().setSupportMultipleWindows(true);
                                blankWebView.setWebViewClient(new BlankPopupWebViewClient());
                                blankWebView.setWebChromeClient(new WebChromeClient());
                                try {
                                    WebViewTransport blankTransport = (WebViewTransport) resultMsg.obj;
                                    blankTransport.setWebView(blankWebView);
                                    resultMsg.sendToTarget();
                                } catch (Exception ex) {
                                }
                                tab.activity.runDelayed(new WebViewDestroyer(blankWebView), 500L);
                            }
                        };
                        // Decide how to open the popup from the host lists
                        if (BrowserSettings.askBeforePopups) {
                            // The route depends on the outer view's currentHost, which the
                            // override callbacks update before each navigation.
                            if (tabPopupHosts.contains(currentHost)) {
                                tab.activity.runDelayed(openInTab, 20L);
                            } else if (blankPopupHosts.contains(currentHost)) {
                                tab.activity.runDelayed(openInBlank, 20L);
                            } else {
                                // Host is in neither list: decide on the UI thread
                                String currentHost = MonumentWebView.this.currentHost;
                                Activity context = tab.activity;
                                Intrinsics.checkNotNullParameter(currentHost, "host");
                                Intrinsics.checkNotNullParameter(context, "context");
                                context.runOnUiThread(new DispatchRunnable(context, currentHost,
                                        openInTab, openInBlank, 16));
                            }
                        } else {
                            tab.activity.runDelayed(openInTab, 20L);
                        }
                    }
                }).start();
                // popupPending is cleared one second later whichever route runs, even when
                // creating the view fails.
                tab.activity.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        popupPending = false;
                    }
                }, 1000L);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return true;
        }

        /**
         * Drives the progress bar and end-of-load work. Below 100 the view is marked loading; at
         * 100 the bar completes and hides 170 ms later, title and icon are refreshed, and an
         * external-app hand-off is tried. loading makes the hand-off run once per load: for
         * updates 30, 100, 100 only the first 100 tries it.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            try {
                AddressBarView info = tab.toolbarView;
                // The bar receives the value only while it waits for layout; otherwise the start
                // task is posted on every update below 100.
                if (info.waitingForLayout) {
                    info.setProgress(progress);
                }
                if (tab.closed) return;
                if (progress < 100) {
                    MonumentWebView.this.loading = true;
                    if (!info.waitingForLayout) {
                        info.tab.activity.runTask(new ProgressStartTask(info));
                    }

                    // Dark-theme tabs report progress after 10 percent as well as at 100.
                    if (progress > 10 && (tab.themeIndex == 1 || tab.themeIndex == 2)) {
                        tab.reportProgress();
                    }
                } else if (progress == 100) {
                    tab.reportProgress();
                    AddressBarView barInfo = tab.toolbarView;
                    barInfo.tab.activity.runDelayed(new ProgressTask(barInfo), 0L);
                    barInfo.tab.activity.runDelayed(new ProgressHideTask(barInfo), 170L);

                    String title = MonumentWebView.this.getTitle();
                    try {
                        if (!tab.closed && title != null) {
                            tab.tabControls.setText(title);
                            final String uri = tab.webView.getUrl();
                            if (uri != null) {
                                tab.updateUrlBar(uri);
                                try {
                                    TabIconRunnable iconTask = new TabIconRunnable(tab, title, uri, 0);
                                    TaskPool pool = TaskPool.defaultPool;
                                    // Start the pool's worker threads on first use
                                    if (!pool.running) {
                                        pool.running = true;
                                        int workers = pool.workers;
                                        while (--workers >= 0) {
                                            new Thread(new SwitchRunnable(0, pool)).start();
                                        }
                                    }
                                    synchronized (pool.tasks) {
                                        pool.tasks.add(iconTask);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (BrowserSettings.antisocialEnabled && MonumentWebView.this.loading) {
                        if (tryOpenExternalApp(view.getUrl())) {
                            view.stopLoading();
                            // A successful hand-off stops this load and steps the tab history
                            // back.
                            tab.tabHistory.goBack();
                        }
                    }
                    MonumentWebView.this.loading = false;
                }
            } catch (Exception ex) {
            }
        }

        /**
         * Must run only while a fullscreen view is shown, since the callback is called without a
         * check. The view is removed from each parent it could have, the tab, its container or the
         * activity content, and the page view is shown again.
         */
        @Override
        public void onHideCustomView() {
            webView.setVisibility(View.VISIBLE);
            tab.removeView(customView);
            tab.tabContainer.removeView(customView);
            tab.activity.contentLayout.removeView(customView);
            customViewCallback.onCustomViewHidden();
            customViewCallback = null;
            customView = null;
            // Fullscreen is left only when the tab's overlay is not showing; the keep-screen-on
            // flag is always cleared.
            if (!this.tab.overlayShown) {
                this.tab.activity.exitFullscreen();
            }
            tab.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // A second show request while one is showing hides the current view and drops the new
            // one.
            if (customViewCallback != null) {
                try {
                    onHideCustomView();
                } catch (Exception ex) {
                }
                return;
            }
            customView = view;
            customViewCallback = callback;
            view.setBackgroundColor(0xFF000000);

            // The current tab without its overlay goes fullscreen: the view fills the activity
            // content on top with high elevation and keeps the screen on. Otherwise the view is
            // placed inside the tab; -1 means match parent.
            if (!tab.overlayShown && tab == tab.activity.currentTab) {
                tab.activity.enterFullscreen();
                tab.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                ConstraintLayout.LayoutParams cl = new ConstraintLayout.LayoutParams(-1, -1);
                customView.setLayoutParams(cl);
                Dimens.elevation.applyElevation(customView, 55.0F);
                tab.activity.contentLayout.addView(customView, tab.activity.contentLayout.getChildCount());
                webView.setVisibility(View.INVISIBLE);
            } else {
                tab.addView(customView);
                Dimens.elevation.applyElevation(customView, 10.0F);
                CoordinatorLayout.LayoutParams cl = new CoordinatorLayout.LayoutParams(-1, -1);
                // The top margin equals the tab controls' height, so the video sits below them.
                cl.setMargins(0, tab.tabControls.getLayoutParams().height, 0, 0);
                customView.setLayoutParams(cl);
                webView.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Answers in this order: a marker file named allow_location_dialog in the backup root
         * refuses, missing app location permission refuses, then the allowed and denied host
         * lists, and only then a prompt on the UI thread. The third argument false keeps WebView
         * from remembering the answer, so every request comes back here.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                final android.webkit.GeolocationPermissions.Callback callback) {
            if (new File(FileUtils.backupRootDir, "allow_location_dialog").exists()) {
                callback.invoke(origin, false, false);
                return;
            }
            if (!BrowserSettings.hasLocationPermission(tab.activity)) {
                callback.invoke(origin, false, false);
                return;
            }
            final String uri = Uri.parse(origin).getHost();
            if (locationAllowedHosts.contains(uri)) {
                callback.invoke(origin, true, false);
                return;
            }
            if (locationDeniedHosts.contains(uri)) {
                callback.invoke(origin, false, false);
                return;
            }
            tab.activity.runOnUiThread(new LocationPromptRunnable(this, uri, callback, origin));
        }

        @Override
        public Bitmap getDefaultVideoPoster() {
            return BitmapFactory.decodeResource(tab.activity.getResources(),
                    R.drawable.play_poster);
        }

        @Override
        public View getVideoLoadingProgressView() {
            View loadingView = new ProgressBar(tab.activity);
            loadingView.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
            return loadingView;
        }

        /**
         * Only one chooser request is pending at a time: an older callback is answered with null
         * first, finishing the page's earlier request. The callback is stored both statically and
         * on the activity. When no app can pick content, the static callback is cleared, a message
         * is shown, and false is returned so WebView treats the request as not handled.
         */
        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                FileChooserParams fileChooserParams) {
            if (fileChooserCallback != null) {
                fileChooserCallback.onReceiveValue(null);
                fileChooserCallback = null;
            }
            fileChooserCallback = filePathCallback;
            tab.activity.fileInput = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");

            try {
                tab.activity.startActivityForResult(intent, tab.activity.fileChooserRequestCode);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                fileChooserCallback = null;
                PopupDialog.showMessage("Cannot open file chooser", tab.tabContainer);
                return false;
            }
            return true;
        }

        /**
         * Returning true marks every console message as handled, so none reach WebView's default
         * log output.
         */
        @Override
        public boolean onConsoleMessage(ConsoleMessage msg) {
            return true;
        }
    }

    /**
     * Empty type returned by getUrlAdapter; the constructor stores whatever that method returns.
     */
    public interface UrlAdapter {
    }

    public final class ReservedHolder {
    }
}
