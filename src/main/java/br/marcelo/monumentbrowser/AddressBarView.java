/*
 * Builds a browser tab's address bar and dispatches its input. The host display and the editable
 * input share one field slot sized by margins, icon-font buttons are pinned to either edge, and a
 * progress bar lies over the top. Each button hands its click to a small listener object built
 * with this view. Those listeners can reach its public fields (tab, urlInput, the buttons), so
 * these fields act as shared state. Typed text goes out through submitUrl, gesture codes through
 * performAction, and panels such as the find bar are added as child view groups that close
 * removes.
 */
package br.marcelo.monumentbrowser;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.net.Uri;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.layout.Dimens;
import app.layout.PopupDialog;
import app.layout.StyledTextView;
import app.tasks.AutocompleteAdapter;
import app.tasks.BackKeyAutoComplete;
import app.tasks.ClickDelegate;
import app.tasks.EditorActionHandler;
import app.tasks.FindBarCleanupTask;
import app.tasks.FindBarViews;
import app.tasks.FindNavigationListener;
import app.tasks.FindResultListener;
import app.tasks.FindTextWatcher;
import app.tasks.HideKeyboardClickListener;
import app.tasks.HomeClickListener;
import app.tasks.NavClickListener;
import app.tasks.OwnerLongClickListener;
import app.tasks.PopupDismisser;
import app.tasks.ReloadClickListener;
import app.tasks.RemoveActionButtonTask;
import app.tasks.SearchActionListener;
import app.tasks.SearchFocusListener;
import app.tasks.SearchLongClickListener;
import app.tasks.ShowSearchClickListener;
import app.tasks.StatusBarTheme;
import app.tasks.StringResultCallback;
import app.tasks.TabHolder;
import app.tasks.TabPopup;
import app.tasks.TabPopupMenu;
import app.tasks.ToolbarClickListener;
import br.marcelo.monumentbrowser.downloadService.TabFinishedService;

/**
 * The tab's address bar. At rest it shows the host (urlDisplay) between a reload glyph and the
 * media/reading button; a tap swaps in the editable urlInput. Bookmark, tabs and menu buttons
 * sit in the 106 dp on the right; low-RAM mode adds back, forward and home on the left.
 */
public final class AddressBarView extends RelativeLayout {
    public static int imageSize;

    public final BrowserTab tab;
    public final ProgressBar progressBar;
    public final BackKeyAutoComplete urlInput;
    public final TextView urlDisplay;
    /** Media button (reading-mode button while reading mode is on); attached only when shown. */
    public final TextView actionButton;
    public final TextView reloadButton;
    public final TextView menuButton;
    public final TextView tabsButton;
    public final TextView bookmarkButton;
    /** Only in low-RAM mode; null otherwise. closeButton is never built here. */
    public TextView backButton, forwardButton, homeButton, closeButton;
    public LinearLayout suggestionList;
    public AutocompleteAdapter pageHelper;
    public final TabHolder tabHolder;
    public boolean waitingForLayout, suggestionActive, suppressNext;
    /**
     * Mirrors the bookmark glyph; it is changed through setBookmarked so flag and glyph stay in
     * step, and the bookmark button only acts while it is false.
     */
    public boolean bookmarked;

    /**
     * Builds every child in a fixed order. urlInput and actionButton are created here but not
     * added, because each is attached only when needed.
     */
    public AddressBarView(BrowserTab tab) {
        super(tab.activity);
        this.tab = tab;
        MainActivity activity = tab.activity;
        tabHolder = new TabHolder(this);
        // The field leaves 40 dp inside each end for the reload glyph and the action button.
        int inner = Dimens.dpToPxInt(40);
        // Right-hand space for the three 35 dp buttons (105 dp) plus 1 dp. Both the field's right
        // margin and actionButton's right margin use it, so the action button ends just left of
        // the bookmark button.
        int side = Dimens.dpToPxInt(106);
        int button = Dimens.dpToPxInt(35);
        // In low-RAM mode the field starts after twice iconSize plus the 106 dp side width,
        // leaving room for the back, forward and home buttons placed from iconSize onward.
        // Otherwise it starts at the standard padding.
        int left = BrowserSettings.lowRamMode ? Dimens.iconSize * 2 + side : Dimens.padding;

        urlDisplay = new StyledTextView(activity);
        urlDisplay.setLayoutParams(fieldParams(left, side));
        urlDisplay.setPadding(inner, 0, Dimens.padding, 0);
        urlDisplay.setGravity(Gravity.CENTER_VERTICAL);
        urlDisplay.setMaxLines(1);
        urlDisplay.setEllipsize(TextUtils.TruncateAt.END);
        urlDisplay.setOnClickListener(new ShowSearchClickListener(this));
        urlDisplay.setOnLongClickListener(new SearchLongClickListener(this));
        urlDisplay.setOnTouchListener(new TouchDelegateListener(new AddressBarDetector()));
        addView(urlDisplay);

        // Its left margin equals the field's left margin, so it sits on the 40 dp padding that
        // urlDisplay and urlInput leave free at their left end.
        reloadButton = glyph("\uE5D5", inner, RelativeLayout.ALIGN_PARENT_LEFT, left);
        reloadButton.setOnClickListener(new ReloadClickListener(this));
        addView(reloadButton);

        // Attached by ShowSearchClickListener and detached again by SearchFocusListener.
        urlInput = new BackKeyAutoComplete(activity);
        // Same layout params and padding as urlDisplay, so when attached the input occupies
        // exactly the display's bounds.
        urlInput.setLayoutParams(fieldParams(left, side));
        urlInput.setPadding(inner, 0, Dimens.padding, 0);
        urlInput.setGravity(Gravity.CENTER_VERTICAL);
        urlInput.setSingleLine(true);
        urlInput.setSelectAllOnFocus(true);
        urlInput.setImeOptions(EditorInfo.IME_ACTION_GO);
        urlInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        urlInput.setHint(R.string.search_hint);
        urlInput.focusListener = new SearchFocusListener(this);
        urlInput.setOnEditorActionListener(new SearchActionListener(this));
        urlInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The input spans the whole bar while focused, except in low-RAM mode.
                if (!BrowserSettings.lowRamMode) {
                    reloadButton.setVisibility(hasFocus ? View.GONE : View.VISIBLE);
                }
            }
        });

        // Uses the side margin so it lies inside the right end of the field. It starts invisible
        // and unattached, and updateActionButton at the end of the constructor decides whether to
        // add it.
        actionButton = glyph("\uE04A", inner, RelativeLayout.ALIGN_PARENT_RIGHT, side);
        actionButton.setVisibility(View.INVISIBLE);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                runActionButton();
            }
        });

        // The three right buttons are 35 dp wide at right margins of 70, 35 and 0 dp, so bookmark,
        // tabs and menu sit edge to edge from the field to the bar's right side.
        bookmarkButton = glyph("\uE867", button, RelativeLayout.ALIGN_PARENT_RIGHT, button * 2);
        bookmarkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only ever adds a bookmark: while bookmarked is true a click does nothing, so
                // recordHistory runs at most once until the flag is reset to false.
                if (!bookmarked) {
                    AddressBarView.this.tab.recordHistory();
                    setBookmarked(true);
                }
            }
        });
        addView(bookmarkButton);
        tabsButton = glyph("\uE8D8", button, RelativeLayout.ALIGN_PARENT_RIGHT, button);
        tabsButton.setOnClickListener(new NavClickListener(this));
        tabsButton.setOnLongClickListener(new OwnerLongClickListener(this));
        addView(tabsButton);
        menuButton = glyph("\uE5D2", button, RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        menuButton.setOnClickListener(new ClickDelegate(this));
        addView(menuButton);

        // Left buttons step by 35 dp from iconSize: back at iconSize, forward at iconSize + 35 dp,
        // home at iconSize + 70 dp. In every other mode these fields stay null.
        if (BrowserSettings.lowRamMode) {
            backButton = glyph("\uE5C4", button, RelativeLayout.ALIGN_PARENT_LEFT, Dimens.iconSize);
            backButton.setOnClickListener(new ToolbarClickListener(this));
            addView(backButton);
            forwardButton = glyph("\uE5C8", button, RelativeLayout.ALIGN_PARENT_LEFT, Dimens.iconSize + button);
            forwardButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddressBarView.this.tab.goForward();
                }
            });
            addView(forwardButton);
            homeButton = glyph("\uE88A", button, RelativeLayout.ALIGN_PARENT_LEFT, Dimens.iconSize + button * 2);
            homeButton.setOnClickListener(new HomeClickListener(this));
            addView(homeButton);
        }

        // Full width and iconSize tall with no placement rule, so it lies over the top-left of the
        // bar. With max 100, setProgress takes a percentage.
        progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMax(100);
        progressBar.setVisibility(View.GONE);
        progressBar.setLayoutParams(new RelativeLayout.LayoutParams(-1, Dimens.iconSize));
        addView(progressBar);

        // Runs only after every glyph exists so all of them get colours. updateActionButton comes
        // after it because it may attach actionButton and reset both fields' padding.
        applyTheme();
        updateActionButton();
    }

    /**
     * Match-parent with smallSpace above and below. Both urlDisplay and urlInput use it so the
     * swap between them does not move anything.
     */
    private RelativeLayout.LayoutParams fieldParams(int left, int right) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-1, -1);
        params.setMargins(left, Dimens.smallSpace, right, Dimens.smallSpace);
        return params;
    }

    /** An icon-font button, width wide, placed margin px from the parent edge named by rule. */
    private TextView glyph(String text, int width, int rule, int margin) {
        StyledTextView view = new StyledTextView(tab.activity);
        view.setText(text);
        view.setTypeface(Dimens.iconTypeface);
        view.setTextSize(22f);
        view.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, -1);
        params.addRule(rule);
        // Any rule other than ALIGN_PARENT_LEFT puts the margin on the right, so callers pass only
        // the two parent-edge rules.
        if (rule == RelativeLayout.ALIGN_PARENT_LEFT) {
            params.leftMargin = margin;
        } else {
            params.rightMargin = margin;
        }
        // Same vertical inset as the field, so the glyph backgrounds line up with the field
        // background.
        params.topMargin = params.bottomMargin = Dimens.smallSpace;
        view.setLayoutParams(params);
        return view;
    }

    /**
     * Keeps the flag and the glyph together; callers outside the click handler use it to reflect a
     * page's bookmark state.
     */
    public void setBookmarked(boolean bookmarked) {
        this.bookmarked = bookmarked;
        bookmarkButton.setText(bookmarked ? "\uE866" : "\uE867");
    }

    /** Colours and backgrounds from the tab's theme row (StatusBarTheme). */
    public void applyTheme() {
        int theme = tab.themeIndex;
        // As used here, drawable 2 is the bar background, 6 the field, 10 the glyph buttons and 11
        // the suggestion dropdown; colour 2 is text and 3 is hint text.
        int[] drawables = StatusBarTheme.drawableSets[theme];
        int[] colors = StatusBarTheme.statusColors[theme];
        setBackgroundResource(drawables[2]);
        urlDisplay.setBackgroundResource(drawables[6]);
        urlInput.setBackgroundResource(drawables[6]);
        urlInput.setDropDownBackgroundResource(drawables[11]);
        urlDisplay.setTextColor(colors[2]);
        urlInput.setTextColor(colors[2]);
        urlInput.setHintTextColor(colors[3]);
        progressBar.setProgressTintList(ColorStateList.valueOf(colors[2]));
        ColorStateList glyphColors = StatusBarTheme.buildColorStateList(tab);
        // Includes the low-RAM buttons, which are null in other modes, hence the null check. The
        // find bar's glyphs are coloured separately in showFindBar.
        TextView[] glyphs = {reloadButton, actionButton, bookmarkButton, tabsButton, menuButton,
                backButton, forwardButton, homeButton};
        for (TextView view : glyphs) {
            if (view != null) {
                view.setTextColor(glyphColors);
                view.setBackgroundResource(drawables[10]);
            }
        }
    }

    /**
     * Re-evaluates the action button after reading mode was switched (RefreshActionButtonsTask):
     * while reading mode is on it is the reading button, otherwise it shows
     * only when the page has media resources.
     */
    public void updateActionButton() {
        // Reading mode counts as on whenever the shared readingMode holder is set; this is not a
        // per-tab setting.
        boolean reading = JsScripts.JsScriptsHolder.readingMode != null;
        MonumentWebView view = tab.webView;
        // Media means the WebView has collected at least one resource URL. With no WebView yet it
        // is false.
        boolean media = view != null && view.resourceUrls.size() > 0;
        actionButton.setText(reading ? "\uE86D" : "\uE04A");
        if (reading || media) {
            actionButton.setVisibility(View.VISIBLE);
            // Guards against adding the view twice; addView throws when the child already has a
            // parent.
            if (indexOfChild(actionButton) == -1) {
                addView(actionButton);
            }
            // Both fields get 40 dp on the right as well, so their text stops before the action
            // button.
            int inner = Dimens.dpToPxInt(40);
            urlInput.setPadding(inner, 0, inner, 0);
            urlDisplay.setPadding(inner, 0, inner, 0);
        } else {
            new RemoveActionButtonTask(this).run();
        }
    }

    /** Reading mode: run the reader script, then build the reading toolbar for the page language. */
    private void runActionButton() {
        final MonumentWebView view = tab.webView;
        if (view == null) {
            return;
        }
        JsScripts reader = JsScripts.JsScriptsHolder.readingMode;
        if (reader == null) {
            // Same entry as the page menu's media inspector item.
            tab.activity.openInspector();
            return;
        }
        // The language query is started inside the reader script's callback, so it runs only after
        // that script has finished. StringResultCallback receives the page's lang attribute, or
        // the browser language when that is empty.
        view.evaluateJavascript(reader.queryScript, new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String ignored) {
                view.evaluateJavascript("document.documentElement.lang || navigator.language",
                        new StringResultCallback(tab));
            }
        });
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** False on a certificate error or a plain-http page; MonumentWebView then shows the warning icon. */
    public boolean getTrust() {
        // With no WebView yet the bar counts as trusted, so no warning appears before a page
        // exists.
        MonumentWebView view = tab.webView;
        if (view == null) {
            return true;
        }
        // Anything other than a plain http: URL passes unless an SSL error was flagged; file:,
        // data: and https: pages all count as trusted.
        return !view.sslError && !view.getUrl().startsWith("http:");
    }

    public String getText() {
        return urlInput.getText().toString();
    }

    public void setText(String text) {
        urlInput.setText(text);
        String host = text == null ? null : Uri.parse(text).getHost();
        urlDisplay.setText(host != null ? host : text);
    }

    /**
     * Opens what was typed (BrowserTab.navigate tells searches from addresses), hides keyboard and
     * suggestions, and records the text in the recent-search file.
     */
    public static void submitUrl(AddressBarView bar) {
        String text = bar.urlInput.getText().toString().trim();
        bar.urlInput.dismissDropDown();
        // Input is trimmed first, so whitespace-only input counts as empty: the dropdown and
        // keyboard are still dismissed, but nothing is opened or saved.
        if (text.length() > 0) {
            bar.tab.navigate(text);
        }
        // Calls the listener directly with the bar as the clicked view, to reuse its keyboard
        // hiding.
        new HideKeyboardClickListener(bar).onClick(bar);
        if (text.length() > 0) {
            // The suggestion is saved by TabFinishedService. A failure to start the service is
            // swallowed, after navigation has already begun.
            try {
                Intent intent = new Intent(bar.tab.activity, TabFinishedService.class);
                intent.setAction(TabFinishedService.SAVE_SUGGESTION);
                intent.putExtra("url", text);
                bar.tab.activity.startService(intent);
            } catch (Exception ignored) {
            }
        }
    }

    /** The page menu (TabPopupMenu), dropped from the bar's corner. */
    public void showMenu() {
        PopupDialog popup = new PopupDialog(tab.activity, tab.themeIndex);
        TabPopup menu = new TabPopup();
        menu.menuLayout = popup.column;
        menu.onDismiss = new PopupDismisser(popup);
        // TabPopupMenu fills popup.column through menu.menuLayout, so the height below counts the
        // rows it added. An empty URL is passed when the tab has no WebView.
        new TabPopupMenu(menu, tab, tab.webView == null ? "" : tab.webView.getUrl()).invoke();
        // Each row counts as 45 dp. If that exceeds the tab height minus four icon sizes, the
        // popup is capped at that room; otherwise -2 (wrap content) lets it size itself. For
        // example, 12 rows give 540 dp, and with 400 dp of room the popup is held to 400 dp.
        int height = Dimens.dpToPxInt(popup.column.getChildCount() * 45);
        int room = tab.getHeight() - Dimens.iconSize * 4;
        popup.setContentSize(Dimens.dpToPxInt(250), room > 0 && height > room ? room : -2);
        if (BrowserSettings.isToolbarHidden()) {
            popup.alignTopRight();
        } else {
            popup.alignBottomRight();
        }
        popup.show(tab, null);
    }

    /** Removes panels laid over the bar (reading toolbar, find bar) and the keyboard. */
    public void close() {
        // Walks backwards so that removing a child does not shift the indexes still to be visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            // The bar's own children are plain views; panels are view groups.
            if (getChildAt(i) instanceof ViewGroup) {
                removeView(getChildAt(i));
            }
        }
        // Clearing focus also brings the reload glyph back through the focus listener set in the
        // constructor, outside low-RAM mode.
        urlInput.clearFocus();
        new HideKeyboardClickListener(this).onClick(this);
    }

    /**
     * Runs a gesture action (BrowserSettings.adbrPrhlMode for long press, swipeMode and
     * swipeRightMode for swipes): 1 back, 2 forward, 3 reload, 4 home, 5 tabs, 6 page menu,
     * 7 close tab, 8 find in page, 10 copy URL, 11 tab list, 13 new tab; anything else (0, and -1,
     * the long press's default) does nothing.
     */
    public void performAction(int mode) {
        // One catch covers every action, so a missing WebView (actions 3 and 10) or any other
        // failure is silently ignored.
        try {
            switch (mode) {
                case 1:
                    tab.tabHistory.goBack();
                    break;
                case 2:
                    tab.goForward();
                    break;
                case 3:
                    tab.webView.reload();
                    break;
                case 4:
                    tab.goHome();
                    break;
                case 5:
                    // Same path as tapping the tabs button.
                    new NavClickListener(this).onClick(tabsButton);
                    break;
                case 6:
                    showMenu();
                    break;
                case 7:
                    tab.tabControls.closeTab();
                    break;
                case 8:
                    showFindBar();
                    break;
                case 10:
                    ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setPrimaryClip(ClipData.newPlainText("URL", tab.webView.getUrl()));
                    break;
                case 11:
                    tab.activity.openTabSwitcher();
                    break;
                case 13:
                    // The current tab is minimized before the new tab opens on the home page. The
                    // third argument to openUrlInNewTab is the current time in milliseconds.
                    tab.minimize();
                    MainActivity.openUrlInNewTab(tab.activity, BrowserSettings.homePage, String.valueOf(System.currentTimeMillis()));
                    break;
                default:
                    break;
            }
        } catch (Exception ignored) {
        }
    }

    /** Find-in-page bar over the address bar; FindBarCleanupTask (back key) removes it. */
    private void showFindBar() {
        MainActivity activity = tab.activity;
        FindBarViews bar = new FindBarViews();
        bar.tab = tab;
        bar.toolbar = new RelativeLayout(activity);
        bar.toolbar.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
        // Match-parent with the bar's own background (index 2), so it covers the whole bar while
        // attached. Because it is a ViewGroup, close also removes it.
        bar.toolbar.setBackgroundResource(StatusBarTheme.drawableSets[tab.themeIndex][2]);
        int button = Dimens.dpToPxInt(40);
        bar.urlBox = new EditText(activity);
        RelativeLayout.LayoutParams boxParams = new RelativeLayout.LayoutParams(-1, -1);
        // The text box leaves three 40 dp slots plus padding on the right for the stats, prev and
        // next glyphs, which sit at right margins of 80, 40 and 0 dp plus padding.
        boxParams.setMargins(Dimens.padding, 0, button * 3 + Dimens.padding, 0);
        bar.urlBox.setLayoutParams(boxParams);
        bar.urlBox.setSingleLine(true);
        bar.urlBox.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        bar.urlBox.setTextColor(StatusBarTheme.statusColors[tab.themeIndex][2]);
        bar.urlBox.addTextChangedListener(new FindTextWatcher(bar));
        bar.urlBox.setOnEditorActionListener(new EditorActionHandler(2, bar));
        // glyph is reused only for sizing and placement; the typeface is reset and the text size
        // lowered because stats shows plain text, not icons.
        bar.stats = glyph("", button, RelativeLayout.ALIGN_PARENT_RIGHT, button * 2 + Dimens.padding);
        bar.stats.setTypeface(null);
        bar.stats.setTextSize(13f);
        bar.prev = glyph("\uE316", button, RelativeLayout.ALIGN_PARENT_RIGHT, button + Dimens.padding);
        bar.prev.setOnClickListener(new FindNavigationListener(bar, 0));
        bar.next = glyph("\uE313", button, RelativeLayout.ALIGN_PARENT_RIGHT, Dimens.padding);
        bar.next.setOnClickListener(new FindNavigationListener(bar, 1));
        ColorStateList glyphColors = StatusBarTheme.buildColorStateList(tab);
        bar.stats.setTextColor(glyphColors);
        bar.prev.setTextColor(glyphColors);
        bar.next.setTextColor(glyphColors);
        bar.toolbar.addView(bar.urlBox);
        bar.toolbar.addView(bar.stats);
        bar.toolbar.addView(bar.prev);
        bar.toolbar.addView(bar.next);
        addView(bar.toolbar);
        // A WebView holds one find listener, so this replaces any listener left by an earlier find
        // bar.
        tab.webView.setFindListener(new FindResultListener(bar));
        Dimens.pendingActions.add(new FindBarCleanupTask(bar));
        // Focus is requested last, once the box is attached, so the keyboard can open on it.
        bar.urlBox.requestFocus();
    }

    /**
     * Horizontal swipe on the host text: right runs swipeRightMode, left swipeMode. Until the
     * finger has moved sideways the events are left to urlDisplay (tap and long press).
     */
    public final class AddressBarDetector {
        /**
         * The system touch slop scaled for the display; sideways movement within it never starts a
         * swipe.
         */
        private final int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
        private float downX, downY;
        private boolean swiping;

        public boolean onTouchEvent(MotionEvent event) {
            float dx = event.getRawX() - downX;
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getRawX();
                    downY = event.getRawY();
                    swiping = false;
                    return false;
                case MotionEvent.ACTION_MOVE:
                    // A swipe starts only when horizontal travel exceeds the slop and is more than
                    // twice the vertical travel. For example, with a 16 px slop, 30 px right and
                    // 10 px down qualifies, but 30 px right and 20 px down does not.
                    if (!swiping && Math.abs(dx) > slop && Math.abs(dx) > 2 * Math.abs(event.getRawY() - downY)) {
                        swiping = true;
                        // Cancels the pending tap and long press on urlDisplay.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        urlDisplay.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    // Once a swipe has started, every further move is consumed.
                    return swiping;
                case MotionEvent.ACTION_UP:
                    if (!swiping) {
                        return false;
                    }
                    swiping = false;
                    // A released swipe of 60 dp or less is still consumed but runs no action.
                    if (Math.abs(dx) > Dimens.dpToPxInt(60)) {
                        performAction(dx > 0 ? BrowserSettings.swipeRightMode : BrowserSettings.swipeMode);
                    }
                    return true;
                // ACTION_CANCEL and any other action end the swipe, and the event is consumed only
                // if a swipe was under way.
                default:
                    boolean was = swiping;
                    swiping = false;
                    return was;
            }
        }
    }
}
