package br.marcelo.monumentbrowser;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;

/**
 * Horizontal strip of tab cards (the BrowserTab children, scaled 0.7 by BrowserTab). Card i sits
 * at translationX = offset - i * step, one screen width apart, so card 0 (the newest, added with
 * addView(v, 0)) is centred at offset 0 and older cards lie to the left. Dragging changes the
 * offset; releasing snaps to a card. Other children (popups) are left to ConstraintLayout.
 */
public class TabStrip extends ConstraintLayout {
    private boolean canSnap = true;
    private float offset = 0f;
    private float downX, lastX, downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    private boolean shown = true;
    private int ownViews;

    public TabStrip(Context context) {
        super(context);
    }

    public TabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanSnap(boolean canSnap) {
        this.canSnap = canSnap;
    }

    public boolean getCanSnap() {
        return canSnap;
    }

    /** True while the strip holds cards and is on screen. */
    public boolean getExpanded() {
        return !cards().isEmpty() && isShown();
    }

    private ArrayList<View> cards() {
        ArrayList<View> cards = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof BrowserTab) {
                cards.add(getChildAt(i));
            }
        }
        return cards;
    }

    private float step() {
        Context context = getContext();
        if (context instanceof MainActivity && ((MainActivity) context).screenWidth > 0) {
            return ((MainActivity) context).screenWidth;
        }
        return getWidth() > 0 ? getWidth() : 1;
    }

    private int nearestCard() {
        return Math.round(offset / step());
    }

    private float clamp(float value) {
        float max = Math.max(0, cards().size() - 1) * step();
        return Math.max(0, Math.min(max, value));
    }

    private void applyOffset() {
        ArrayList<View> cards = cards();
        float step = step();
        for (int i = 0; i < cards.size(); i++) {
            cards.get(i).setTranslationX(offset - i * step);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, clamp(target));
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                offset = (Float) animation.getAnimatedValue();
                applyOffset();
            }
        });
        animator.start();
    }

    /**
     * Hiding the pane (a tab in full view) hides the cards and views it holds, while the pane
     * stays shown for the popups and dialogs that are added to it afterwards.
     */
    @Override
    public void setVisibility(int visibility) {
        shown = visibility == VISIBLE;
        super.setVisibility(VISIBLE);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(visibility);
        }
    }

    /** Moves the card nearest the centre to translationX x (0 = centred), within the strip's ends. */
    public void snapTo(float x) {
        int card = Math.max(0, Math.min(cards().size() - 1, nearestCard()));
        animateTo(card * step() + x);
    }

    /** The card that takes the centre when the centred one closes: the older neighbour, else the newer. */
    public View getAdjacentTab() {
        ArrayList<View> cards = cards();
        int card = nearestCard();
        if (card + 1 < cards.size()) {
            return cards.get(card + 1);
        }
        if (card - 1 >= 0 && card - 1 < cards.size()) {
            return cards.get(card - 1);
        }
        return null;
    }

    /** A horizontal drag handed over by a card (SwipeTouchLayout), in raw coordinates. */
    public void dispatchDrag(MotionEvent event) {
        float x = event.getRawX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startDrag(x);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && animator != null) {
                    animator.cancel();
                }
                dragging = true;
                offset = clamp(offset + x - lastX);
                lastX = x;
                applyOffset();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle(x);
                break;
        }
    }

    private void startDrag(float x) {
        downX = lastX = x;
        downOffset = offset;
        dragging = false;
    }

    /** Ends a drag: a pull of a fifth of a card moves one card that way, less springs back. */
    private void settle(float x) {
        if (!dragging) {
            return;
        }
        dragging = false;
        float step = step();
        float start = Math.round(downOffset / step) * step;
        float moved = x - downX;
        if (moved > step / 5) {
            animateTo(start + step);
        } else if (moved < -step / 5) {
            animateTo(start - step);
        } else {
            animateTo(start);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A card forwards no up once its drag is under way, so the end is caught here.
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            startDrag(event.getRawX());
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            settle(event.getRawX());
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While hidden, touches go through to the tab in full view below.
        if (!shown) {
            return false;
        }
        dispatchDrag(event);
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        ownViews = getChildCount();
        liftForPopups();
    }

    /**
     * mainLayout lies above the pane. While the pane holds a popup (a child that is neither one of
     * its own views nor a card), it is lifted above mainLayout, so a dialog opened from the
     * settings panel, or one that asks while a tab is in full view, shows over it.
     */
    private void liftForPopups() {
        setTranslationZ(getChildCount() > ownViews + cards().size() ? 1 : 0);
    }

    @Override
    public void onViewAdded(View view) {
        super.onViewAdded(view);
        liftForPopups();
        if (view instanceof BrowserTab) {
            // A tab sent to the strip with no tab left in full view brings the strip back.
            if (getContext() instanceof MainActivity && ((MainActivity) getContext()).currentTab == null) {
                setVisibility(VISIBLE);
            }
            if (canSnap) {
                // Show the card just added.
                offset = clamp(cards().indexOf(view) * step());
            }
            applyOffset();
        }
    }

    @Override
    public void onViewRemoved(View view) {
        super.onViewRemoved(view);
        // A card that leaves the hidden pane (for full view) is no longer hidden with it.
        view.setVisibility(VISIBLE);
        liftForPopups();
        if (view instanceof BrowserTab) {
            applyOffset();
            if (canSnap) {
                snapTo(0f);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Cards are centred; their horizontal place comes from translationX.
        for (View card : cards()) {
            int l = (getWidth() - card.getMeasuredWidth()) / 2;
            int t = (getHeight() - card.getMeasuredHeight()) / 2;
            card.layout(l, t, l + card.getMeasuredWidth(), t + card.getMeasuredHeight());
        }
        applyOffset();
    }
}
