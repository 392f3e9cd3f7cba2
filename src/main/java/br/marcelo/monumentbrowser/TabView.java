/*
 * The control row for one BrowserTab: a title, a close button and an action button. The
 * constructor builds the row, applies colours, margins and button listeners. In low-RAM mode it
 * turns the row into a compact chip in the activity's tab container, with loading and status
 * icons, a width animation and click and long-click listeners. The action button animates the tab
 * away, and in low-RAM mode closes it. The close button leaves overlay mode or shows the tab as a
 * card. Drops reorder chips, and touches go to touchHandler while one is set.
 */
package br.marcelo.monumentbrowser;

import static br.marcelo.monumentbrowser.BrowserSettings.lowRamMode;
import static app.layout.Dimens.dpToPxInt;
import static app.layout.Dimens.elevation;
import static app.layout.Dimens.iconSize;
import static app.layout.Dimens.iconTypeface;
import static app.layout.Dimens.largeSpace;
import static app.layout.Dimens.padding;
import static app.layout.Dimens.smallSpace;
import static app.tasks.StatusBarTheme.drawableSets;
import static app.tasks.StatusBarTheme.themeIndex;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.BrowserSettings.TabWidthCalculator;
import app.layout.StyledTextView;
import app.layout.TouchCallback;
import app.tasks.AlphaResetRunnable;
import app.tasks.LongClickMenuListener;
import app.tasks.MultiActionRunnable;
import app.tasks.StatusBarTheme;
import app.tasks.TabClickListener;
import app.tasks.TaskPool;
import app.tasks.WidthUpdateListener;

public final class TabView extends RelativeLayout {
    public StyledTextView titleLabel;
    public StyledTextView closeButton;
    public StyledTextView actionButton;
    public RelativeLayout.LayoutParams rowParams = null;
    public boolean selected = false;
    public BrowserTab owner;
    /**
     * The last touch position in this view's own coordinates, updated on every touch event.
     */
    public float touchX = 0, touchY = 0;
    public StyledTextView statusIcon = null;
    public StyledTextView badgeLabel = null;
    public ImageView loadingIcon = null;
    /** The keyboard glyph a floating tab shows on this bar (KeyboardToggleListener); null while the tab is in the app. */
    public View placeholder = null;
    /**
     * The extra right margin the constructor passes to updateMargins; zero keeps the title's base
     * margin of 112 dp.
     */
    public static final int DEFAULT_VALUE = 0;

    public TabView(BrowserTab tab) {
        super(tab.activity);
        owner = tab;
        // -1 is MATCH_PARENT; the row is three icon sizes tall.
        rowParams = new RelativeLayout.LayoutParams(-1, iconSize * 3);

        rowParams.setMargins(padding, 0, smallSpace, 0);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        setLayoutParams(rowParams);
        setGravity(Gravity.CENTER_VERTICAL);
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(-1, iconSize * 3);

        titleLabel = new StyledTextView(owner.activity);
        titleLabel.setClickable(false);
        titleLabel.setLayoutParams(titleParams);
        titleLabel.setGravity(Gravity.CENTER_VERTICAL);
        titleLabel.setMaxLines(1);
        titleLabel.setTextSize(18);
        titleLabel.setEllipsize(TextUtils.TruncateAt.END);
        titleLabel.setText("New Window");
        addView(titleLabel);


        int closeSize = dpToPxInt(48);
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(closeSize, closeSize);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton = new StyledTextView(owner.activity);
        closeButton.setTextSize(27f);
        closeButton.setText("\ue06b");
        closeButton.setTypeface(iconTypeface);
        closeButton.setLayoutParams(closeParams);
        elevation.applyElevation(closeButton, 5);
        closeButton.setGravity(Gravity.CENTER_VERTICAL);
        closeButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        closeButton.setBackgroundResource(R.drawable.pressed_effect_round_white);
        addView(closeButton);

        RelativeLayout.LayoutParams actionParams;
        // Low-RAM chips use a 28 dp action button instead of 48 dp, so it fits inside the 32 dp
        // chip height set below.
        if (!lowRamMode) {
            int actionSize = dpToPxInt(48);
            actionParams = new RelativeLayout.LayoutParams(actionSize, actionSize);
        } else {
            int actionSize = dpToPxInt(28);
            actionParams = new RelativeLayout.LayoutParams(actionSize, actionSize);
        }
        actionParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        actionButton = new StyledTextView(owner.activity);
        actionButton.setTextSize(27f);
        actionButton.setText("\ue14c");
        actionButton.setTypeface(iconTypeface);
        actionButton.setLayoutParams(actionParams);
        elevation.applyElevation(actionButton, 5);
        actionButton.setGravity(Gravity.CENTER_VERTICAL);
        actionButton.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        actionButton.setBackgroundResource(R.drawable.pressed_effect_round_white);
        addView(actionButton);


        // applyTheme runs before statusIcon exists, which is why it null-checks that field; the
        // status icon is coloured only by later calls.
        applyTheme();

        updateMargins(DEFAULT_VALUE);
        bindClickListeners();

        // Low-RAM mode turns the row into a strip chip: it spans the full parent height with a
        // negative top margin, has a fixed 32 dp height, and drops the close button further down.
        if (lowRamMode) {
            if (owner.activity.currentTab == owner) {
                showActive();
            } else {
                showInactive();
            }
            rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rowParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rowParams.topMargin = -smallSpace;
            rowParams.bottomMargin = smallSpace;
            rowParams.leftMargin =
                    rowParams.rightMargin = largeSpace;
            rowParams.height = dpToPxInt(32);
            // If the strip cannot snap, the chip takes the full tab width at once. Otherwise it
            // grows from 0 toward half the tab width over 100 ms, and ScrollEndAnimatorListener
            // then sets the full width and scrolls to the end.
            if (!owner.activity.tabStrip.getCanSnap()) {
                rowParams.width = TabWidthCalculator.tabWidth;
            } else {
                rowParams.width = 0;
                ValueAnimator va = ValueAnimator.ofInt(0, TabWidthCalculator.tabWidth / 2);
                va.setDuration(100);
                va.setInterpolator(new DecelerateInterpolator());
                va.addUpdateListener(new WidthUpdateListener(this));
                va.addListener(new ScrollEndAnimatorListener(this, this));
                va.start();
            }
            // The width is recomputed before the chip is added. The indexOfChild check keeps a
            // chip that is already in the container from being added twice.
            TabWidthCalculator.updateTabWidth(owner.activity);
            if (owner.activity.tabContainer.indexOfChild(this) == -1)
                owner.activity.tabContainer.addView(this);
            removeView(closeButton);
            actionButton.setTextSize(13);
            titleLabel.setTextSize(13);
            titleLabel.setPadding(0, 0, 0, 0);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLabel.getLayoutParams();
            // Margins of two icon sizes on each side of the title leave room for the icons at the
            // left and the action button at the right.
            params.rightMargin = params.leftMargin = iconSize * 2;
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            int size = dpToPxInt(18);

            // loadingIcon and statusIcon share the same left slot; loadingIcon starts hidden, and
            // updateLoadingState decides which of the two shows.
            loadingIcon = new ImageView(owner.activity);
            params = new RelativeLayout.LayoutParams(size, size);
            params.setMargins(padding, 0, largeSpace, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            loadingIcon.setLayoutParams(params);
            loadingIcon.setVisibility(View.GONE);
            loadingIcon.setClickable(false);
            loadingIcon.setImageResource(R.drawable.loading);
            addView(loadingIcon);

            statusIcon = new StyledTextView(owner.activity);
            params = new RelativeLayout.LayoutParams(size, size);
            params.setMargins(padding, 0, largeSpace, 0);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            statusIcon.setTextSize(16f);
            statusIcon.setText("\ue8d8");
            statusIcon.setTypeface(iconTypeface);
            statusIcon.setLayoutParams(params);
            elevation.applyElevation(statusIcon, 5);
            statusIcon.setGravity(Gravity.CENTER_VERTICAL);
            statusIcon.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            statusIcon.setClickable(false);
            addView(statusIcon);
            setGravity(Gravity.CENTER_VERTICAL);
            setOnClickListener(new TabClickListener(this));
            setOnLongClickListener(new LongClickMenuListener(this));
        }
    }

    /**
     * The active chip is fully opaque and uses entry 13 of the current theme's drawable set;
     * showInactive uses entry 12 and leaves alpha as it is.
     */
    public void showActive() {
        setAlpha(1f);
        setBackgroundResource(drawableSets[themeIndex][13]);
    }

    public void showInactive() {
        setBackgroundResource(drawableSets[themeIndex][12]);
    }

    /**
     * Starts a favicon load for the web view's current host on a new thread, passing 10, this view
     * and the host to MultiActionRunnable. It does nothing once the tab is closed or has no web
     * view.
     */
    public void loadIcon() {
        if (owner.closed) return;
        MonumentWebView webView = owner.webView;
        if (webView == null) return;
        MultiActionRunnable task = new MultiActionRunnable(10, this, webView.currentHost);
        TaskPool pool = TaskPool.defaultPool;
        Thread favicon = new Thread(task);
        favicon.start();
    }

    /**
     * Colours follow the owner's theme: both buttons and the status icon share one ColorStateList,
     * and the title uses the owner's status colour at index 2. In low-RAM mode the active or
     * inactive chip background is refreshed as well.
     */
    public void applyTheme() {

        if (lowRamMode) {
            if (owner.activity.currentTab == owner) {
                showActive();
            } else {
                showInactive();
            }
        }
        ColorStateList ct = StatusBarTheme.buildColorStateList(owner);
        actionButton.setTextColor(ct);
        closeButton.setTextColor(ct);
        if (statusIcon != null)
            statusIcon.setTextColor(ct);
        titleLabel.setTextColor(StatusBarTheme.statusColors[owner.themeIndex][2]);

    }

    /**
     * Only the title's right margin varies: dpToPxInt(112) + extraMargin, so extraMargin is in
     * pixels. For example, on a 2x screen with extraMargin 20 it is 244 px. The close button sits
     * 57 dp from the right, to the left of the action button.
     */
    public void updateMargins(int extraMargin) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleLabel.getLayoutParams();
        params.setMargins(padding, dpToPxInt(0), dpToPxInt(112) + extraMargin,
                dpToPxInt(0));
        params = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
        params.setMargins(smallSpace, smallSpace, dpToPxInt(57),
                smallSpace);
        params = (RelativeLayout.LayoutParams) actionButton.getLayoutParams();
        params.setMargins(smallSpace, smallSpace, largeSpace,
                smallSpace);

    }

    /**
     * Drags are handled only in low-RAM mode and declined otherwise. Entered and exited return
     * true, started and location break out to return true, unknown actions return false, and any
     * exception returns false.
     */
    public boolean onDragEvent(DragEvent e) {
        if (!lowRamMode) return false;
        try {
            switch (e.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    return true;
                case DragEvent.ACTION_DRAG_LOCATION:
                    break;
                case DragEvent.ACTION_DRAG_EXITED: {
                    return true;
                }
                case DragEvent.ACTION_DROP: {
                    LinearLayout parent = owner.activity.tabContainer;
                    // Without a touchHandler the drop is accepted but no chip moves.
                    if (touchHandler == null) return true;
                    HorizontalScrollView scrollView = (HorizontalScrollView) parent.getParent();
                    int rx = scrollView.getRight();
                    int topIdx = parent.indexOfChild(this);
                    // Spans run from getRight() to getRight() plus the layout width, for this chip
                    // and for each child. The first child whose span contains this chip's start
                    // and ends inside this chip's span gives up its slot. For example, a child
                    // spanning 200–320 is matched by a chip spanning 250–370.
                    int left = getRight(), right = left + getLayoutParams().width;
                    int count = parent.getChildCount();
                    // Reinsert this tab at the slot of the tab it was dropped over
                    for (int i = 0; i < count; i++) {
                        View child = parent.getChildAt(i);
                        int childLeft = child.getRight(), childRight = childLeft + child.getLayoutParams().width;
                        if (childLeft <= left && childRight > left && childRight <= right) {
                            parent.removeView(this);
                            parent.addView(this, i);
                            break;
                        }
                    }
                    break;
                }
                case DragEvent.ACTION_DRAG_ENDED: {
                    // Drag end clears touchHandler and shows the chip again, but only when a
                    // handler was set.
                    if (touchHandler == null) return true;
                    this.touchHandler = null;
                    setVisibility(View.VISIBLE);
                    return true;
                }
                default:
                    return false;
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Closing the only tab in the owner's strip also calls showTab(null), so the activity has no
     * tab shown; otherwise the tab just closes.
     */
    public void closeTab() {
        if (owner.tabStrip.getChildCount() == 1) {
            owner.close();
            owner.activity.showTab(null);
        } else owner.close();
    }

    public void bindClickListeners() {
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(final View v) {
                ViewPropertyAnimator animator;
                if (lowRamMode) {
                    // Low-RAM: the chip width shrinks from its current value to largeSpace over
                    // 300 ms while the chip fades, and TabCloseAnimatorListener closes the tab at
                    // the end. Otherwise the owner fades and slides down 150 px, and
                    // AlphaResetRunnable runs afterwards.
                    ValueAnimator va = ValueAnimator.ofInt(
                            getLayoutParams().width, largeSpace);
                    va.setDuration(300);
                    va.setInterpolator(new DecelerateInterpolator());
                    va.addUpdateListener(new TabWidthUpdateListener(TabView.this));
                    va.addListener(new TabCloseAnimatorListener(TabView.this));
                    va.start();
                    animator = TabView.this.animate().alpha(0f).setDuration(300);
                } else {
                    animator = owner.animate()
                            .alpha(0)
                            .translationY(150)
                            .setDuration(200)
                            .withEndAction(new AlphaResetRunnable(TabView.this));
                }

                animator.start();
            }
        });

        closeButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Three cases: an open overlay goes back to a card on the strip (out of its floating
                // window, with the app brought to the front), a tab that is already closed only
                // flashes the button, and any other tab is shown as a card.
                if (owner.overlayShown) {
                    if (BrowserTab.detachFromWindow(owner)) {
                        owner.activity.startActivity(new Intent(owner.activity, MainActivity.class));
                    }
                    // The controls are taken out of the owner and the owner's transforms reset.
                    // The controls get their listeners rebound and margins reset before minimize,
                    // and touchHandler is cleared so later touches use normal handling.
                    owner.removeView(owner.tabControls);
                    owner.resetTransforms();
                    owner.tabControls.bindClickListeners();
                    owner.tabControls.updateMargins(0);
                    owner.setLayoutParams(new ConstraintLayout.LayoutParams(-1, -1));
                    owner.minimize();
                    owner.tabControls.touchHandler = null;
                    owner.overlayShown = false;
                } else if (owner.closed) {
                    closeButton.animate().alpha(.5f).withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            closeButton.animate().alpha(1f);
                        }
                    });
                } else {
                    owner.showAsCard(true);
                }

            }
        });
    }

    /**
     * Resets the loading drawable. Once the toolbar is not waiting for layout, the loading icon is
     * hidden and the status icon shown. Any exception ends the update silently.
     */
    public void updateLoadingState() {
        try {
            loadingIcon.setImageResource(R.drawable.loading);
            if (!owner.toolbarView.waitingForLayout) {
                loadingIcon.setVisibility(View.GONE);
                statusIcon.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * While this is non-null, every touch event goes to its onTouchUp and drops reorder chips;
     * drag end and the close button clear it.
     */
    public TouchCallback touchHandler;

    public String getText() {
        return titleLabel.getText().toString();
    }

    public void setText(String title) {
        titleLabel.setText(title);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With a touchHandler set, every event goes to it, and the release is consumed. A release
        // within 200 ms of the down also counts as a click, e.g. down at 1000 ms and up at 1150
        // ms. All other cases use RelativeLayout's handling.
        int action = event.getActionMasked();
        touchX = event.getX();
        touchY = event.getY();
        if (touchHandler != null) {
            touchHandler.onTouchUp(event);
            if (action == MotionEvent.ACTION_UP) {
                if (event.getEventTime() - event.getDownTime() < 200) {
                    this.performClick();
                }
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
