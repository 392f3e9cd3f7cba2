/*
 * A full-screen overlay view that hosts a card (scrollView holding a vertical column) and scales
 * and fades it in, then fades the whole overlay out. Callers build one through DialogBuilder,
 * showWithBuilder, showDialog, showMessage or showAtPosition, add rows to column with addButton,
 * size the card with setContentSize, then call show. show attaches the overlay to a parent and
 * registers onDismiss in Dimens.pendingActions. dismiss fades it once, and its end action calls
 * removeSelf, which detaches the overlay on the UI thread, empties its layouts and unregisters
 * onDismiss. The static show helpers reach the UI thread by casting the parent's context to
 * Activity, so that context must be an Activity.
 */
package app.layout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.constraintlayout.widget.ConstraintLayout;

import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.R;

import app.tasks.StatusBarTheme;

public final class PopupDialog extends RelativeLayout {

    /**
     * Index into StatusBarTheme.drawableSets for the card background; it is read in initViews, so
     * both constructors assign it before calling initViews.
     */
    public int style;
    /**
     * The card itself; all sizing, scaling, positioning and padding of the dialog's content is
     * applied to this view, not to the overlay.
     */
    public ScrollView scrollView = null;
    /**
     * Vertical content of the card; rows appear in the order addButton is called, and show later
     * inserts `row` at its top or end.
     */
    public LinearLayout column = null;
    /**
     * Horizontal layout created in initViews but attached to column only in show, then emptied and
     * detached again in removeSelf.
     */
    public LinearLayout row = null;
    /**
     * Registered in Dimens.pendingActions while the dialog is shown so other code can dismiss it;
     * removeSelf unregisters it and sets it to null.
     */
    public Runnable onDismiss = null;
    /**
     * Set by the first dismiss call so later calls return at once and the fade-out starts only
     * once; nothing resets it.
     */
    public boolean dismissing = false;
    /**
     * Milliseconds used for both the show scale-in and the dismiss fade-out.
     */
    public int animDuration = 150;

    public final void initViews(Context context) {
        setFocusable(true);
        Dimens.elevation.applyElevation(this, Dimens.dpToPx(55));
        // Matching the parent, the overlay covers all of it and catches taps outside the
        // card.
        this.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setGravity(Gravity.CENTER);
        // A 200dp square starting size for the card; the builders replace it through
        // setContentSize or the card's layout params.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Dimens.dpToPxInt(200), Dimens.dpToPxInt(200));
        scrollView = new ScrollView(context);
        Dimens.elevation.applyElevation(scrollView, Dimens.dpToPxInt(15));
        scrollView.setLayoutParams(params);
        // Themed background for this style; DialogBuilder and showMessage then replace it with a
        // rounded GradientDrawable.
        scrollView.setBackgroundResource(StatusBarTheme.drawableSets[style][1]);
        this.addView(scrollView);
        column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(column);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        // A tap on the overlay dismisses the dialog; DialogBuilder swaps this listener for
        // NoOpClickListener when the dialog is not cancelable.
        setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Wraps dismiss so show can queue it in Dimens.pendingActions and removeSelf can find the
        // same instance to remove.
        onDismiss = new Runnable() {
            public void run() {
                dismiss();
            }
        };
    }

    /**
     * Takes dp and converts it to px before setting the card's minimum height.
     */
    public void setMinHeight(int minHeight) {
        scrollView.setMinimumHeight(Dimens.dpToPxInt(minHeight));
    }

    /**
     * Takes dp and converts it to px before setting the card's minimum width.
     */
    public void setMinWidth(int minWidth) {
        scrollView.setMinimumWidth(Dimens.dpToPxInt(minWidth));
    }

    /**
     * Uses style 0, the first drawable set.
     */
    public PopupDialog(Context context) {
        super(context);
        this.style = 0;
        initViews(context);
    }

    /**
     * style must be a valid index into StatusBarTheme.drawableSets, or initViews fails.
     */
    public PopupDialog(Context context, int style) {
        super(context);
        this.style = style;
        initViews(context);
    }

    /**
     * Mutable dialog description: any text left null drops its view or button, and parent must be
     * set before show is called.
     */
    public static final class DialogBuilder {
        public String title = null;
        public String message = null;
        public String body = null;
        public String confirmText = null;
        public String cancelText = null;
        public Runnable onConfirm = null;
        public Runnable onCancel = null;
        /**
         * When false, taps on the overlay are swallowed instead of dismissing; the buttons still
         * dismiss.
         */
        public boolean cancelable = true;
        /**
         * Required; the dialog is added to it, and its measured width sets the card width, so it
         * must already have been measured.
         */
        public ViewGroup parent = null;
        /**
         * Optional row placed between the text block and the button row.
         */
        public SettingsRow extraView = null;
        /**
         * 0 gives centred wrap-content buttons; any other value gives each button `half` the card
         * width.
         */
        public int buttonMode = 0;

        public final void show() {
            // The card takes 85% of the parent: a 1000 px parent gives a 850 px card.
            final int width = (int) (parent.getMeasuredWidth() * 0.85);
            PopupDialog dialog = new PopupDialog(parent.getContext());
            GradientDrawable g = new GradientDrawable();
            g.setColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
            g.setCornerRadius(Dimens.dpToPx(20));
            dialog.scrollView.setBackground(g);

            dialog.setBackgroundColor(0x50ffffff);
            // The card keeps its own elevation over the overlay after its background is replaced.
            Dimens.elevation.applyElevation(dialog.scrollView, 15);
            if (!cancelable) {
                dialog.setOnClickListener(new NoOpClickListener());
            }

            final LinearLayout contentLayout = new LinearLayout(
                    dialog.getContext()
            );
            contentLayout.setOrientation(LinearLayout.VERTICAL);
            // A body goes above the title, and the block then gets a smaller top padding
            // (smallSpace) than the other sides.
            if (body != null) {
                contentLayout.setPadding(Dimens.verticalPadding, Dimens.smallSpace, Dimens.verticalPadding, Dimens.verticalPadding);
                StyledTextView bodyView = new StyledTextView(
                        contentLayout.getContext()
                );
                bodyView.setText(body);
                bodyView.setTextSize(15);
                bodyView.setTextColor(0xff1496b7);
                bodyView.setPadding(0, 0, 0, Dimens.padding);
                bodyView.setTypeface(bodyView.getTypeface(), Typeface.BOLD);
                bodyView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                bodyView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                contentLayout.addView(bodyView);
            } else
                contentLayout.setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);

            // The title view is always created because the no-message branch below sets its
            // alignment; it is added only when title is non-null.
            StyledTextView titleView = new StyledTextView(
                    contentLayout.getContext(), StatusBarTheme.getAccentColor()
            );
            if (title != null) {
                titleView.setText(title);
                titleView.setTextSize(15);

                titleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                contentLayout.addView(titleView);
            }

            StyledTextView messageView = new StyledTextView(
                    contentLayout.getContext(), StatusBarTheme.getAccentColor()
            );
            if (message != null) {
                messageView.setText(message);
                messageView.setTextSize(15);

                messageView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                contentLayout.addView(messageView);
            } else {
                // With no message, the title is the only text, so it is centred.
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            }
            LinearLayout buttonRow = new LinearLayout(
                    dialog.getContext()
            );
            buttonRow.setOrientation(LinearLayout.HORIZONTAL);

            // Mode 0 centres wrap-content buttons. Any other mode
            // gives each button `half` width.
            if (buttonMode == 0)
                buttonRow.setGravity(Gravity.CENTER_HORIZONTAL);
            // For a 850 px card this gives 425 - smallSpace px per button, so two buttons plus
            // spacing fit in one row.
            final int half = width / 2 - Dimens.smallSpace;
            if (confirmText != null) {
                SettingsRow acceptButton = new SettingsRow(59510, contentLayout.getContext(), confirmText);
                if (buttonMode == 0) acceptButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                else acceptButton.getLayoutParams().width = half;

                acceptButton.setTextColor(0xff1496b7);
                acceptButton.titleView.setTypeface(acceptButton.titleView.getTypeface(), Typeface.BOLD);
                acceptButton.setGravity(Gravity.CENTER);
                acceptButton.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);

                // On click the builder's onConfirm runs, if set, and then the dialog dismisses.
                acceptButton.clickAction = new RunnableWrapper(new ConfirmClickRunnable(this, dialog));
                buttonRow.addView(acceptButton);
            }

            // Both buttons are optional; with neither, the button row is still added, empty.
            if (cancelText != null) {
                SettingsRow denyButton = new SettingsRow(57676, contentLayout.getContext(), cancelText);
                if (buttonMode == 0) denyButton.getLayoutParams().width = LayoutParams.WRAP_CONTENT;
                else denyButton.getLayoutParams().width = half;
                denyButton.setTextColor(0xffff0000);
                denyButton.titleView.setTypeface(denyButton.titleView.getTypeface(), Typeface.BOLD);
                denyButton.setGravity(Gravity.CENTER);
                denyButton.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);

                // On click the builder's onCancel runs, if set, and then the dialog dismisses.
                denyButton.clickAction = new RunnableWrapper(new CancelClickRunnable(this, dialog));
                buttonRow.addView(denyButton);
            }

            // Text block and button row are wrapped as SettingsRows so addButton can take them,
            // giving the order text, extra view, buttons.
            SettingsRow topRow = new SettingsRow(contentLayout, contentLayout.getContext());
            SettingsRow bottomRow = new SettingsRow(buttonRow, contentLayout.getContext());
            dialog.addButton(topRow);
            if (extraView != null) dialog.addButton(extraView);
            dialog.addButton(bottomRow);
            // ShowEndRunnable switches to MATCH_PARENT if the card outgrows
            // the parent.
            dialog.setContentSize(width, LayoutParams.WRAP_CONTENT);

            // Body dialogs get the larger padding around the card content.
            if (body != null) dialog.scrollView.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
            else dialog.scrollView.setPadding(Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace, Dimens.smallSpace);
            dialog.show(parent, null);
        }
    }

    /**
     * Copies every argument into a DialogBuilder on the UI thread and shows it; mode becomes
     * buttonMode, and parent must be measured and must belong to an Activity.
     */
    public static void showWithBuilder(String title, String message, String body, String confirmText, String cancelText, Runnable ifAccept, Runnable ifCancel, boolean cancelable, ViewGroup parent, SettingsRow extraView, int mode) {
        ((Activity) parent.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                DialogBuilder builder = new DialogBuilder();
                builder.title = title;
                builder.message = message;
                builder.body = body;
                builder.confirmText = confirmText;
                builder.cancelText = cancelText;
                builder.onConfirm = ifAccept;
                builder.onCancel = ifCancel;
                builder.cancelable = cancelable;
                builder.parent = parent;
                builder.extraView = extraView;
                builder.buttonMode = mode;
                builder.show();
            }
        });
    }

    /**
     * Reaches the UI thread through ShowDialogRunnable, which calls showWithBuilder with no extra
     * view and button mode 0.
     */
    public static void showDialog(String title, String message, String body, String confirmText, String cancelText, Runnable ifAccept, Runnable ifCancel, boolean cancelable, ConstraintLayout parent) {
        ((Activity) parent.getContext()).runOnUiThread(new ShowDialogRunnable(title, message, body, confirmText, cancelText, ifAccept, ifCancel, cancelable, parent));
    }

    /**
     * Shows one centred message with an OK button that dismisses it; a tap on the overlay also
     * dismisses it, since this path keeps the default listener.
     */
    public static void showMessage(final String message, final ViewGroup parent) {
        ((Activity) parent.getContext()).runOnUiThread(new Runnable() {
            public void run() {
                final PopupDialog dialog = new PopupDialog(parent.getContext());
                GradientDrawable g = new GradientDrawable();
                g.setColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][0]);
                g.setCornerRadius(Dimens.dpToPx(20));
                dialog.scrollView.setBackground(g);
                dialog.setBackgroundColor(0x50ffffff);
                // This path pads the column directly instead of wrapping the text in a padded
                // content block with buttons.
                dialog.column.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
                Dimens.elevation.applyElevation(dialog.scrollView, 15);

                LinearLayout titleLayout = new LinearLayout(
                        dialog.getContext()
                );
                titleLayout.setOrientation(LinearLayout.HORIZONTAL);
                StyledTextView titleView = new StyledTextView(
                        titleLayout.getContext(), StatusBarTheme.getAccentColor()
                );
                titleView.setText(message);
                titleView.setTextSize(15);
                titleView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                titleView.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                titleLayout.addView(titleView);
                titleLayout.setPadding(Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding, Dimens.verticalPadding);
                SettingsRow topRow = new SettingsRow(titleLayout, titleLayout.getContext());
                SettingsRow closeButton = new SettingsRow(59510, dialog.getContext(), "OK");
                closeButton.titleView.setTypeface(closeButton.titleView.getTypeface(), Typeface.BOLD);
                closeButton.setTextColor(0xff1496b7);
                closeButton.setGravity(Gravity.CENTER_HORIZONTAL);
                closeButton.setPadding(Dimens.padding, Dimens.padding, Dimens.padding, Dimens.padding);
                closeButton.clickAction = new RunnableWrapper(new PopupDismissRunnable(dialog));
                dialog.addButton(topRow);
                dialog.addButton(closeButton);
                // A fixed 250dp width, unlike the builder's 85% of the parent; height follows the
                // content.
                dialog.scrollView.getLayoutParams().width = Dimens.dpToPxInt(250);
                dialog.scrollView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
                dialog.show(parent, null);
            }
        });
    }

    /**
     * Must run on the UI thread because it adds this overlay to parent; showCB may be null and
     * runs after the card finishes growing.
     */
    public final void show(final ViewGroup parent, Runnable showCB) {
        parent.addView(this);
        // The card starts at 30% size and transparent, then grows to full size and opacity over
        // animDuration.
        scrollView.setScaleX(0.3f);
        scrollView.setScaleY(0.3f);
        scrollView.setAlpha(0.0f);

        // the button row goes first when the toolbar mode is 0
        if (BrowserSettings.toolbarMode == 0) {
            column.addView(row, 0);
        } else
            column.addView(row);
        // From here until removeSelf, code holding Dimens.pendingActions can dismiss this dialog.
        Dimens.pendingActions.add(onDismiss);
        // ShowEndRunnable caps the card height to the parent once the animation ends, then calls
        // showCB.
        scrollView.animate().alpha(1.0f).scaleX(1.0f).scaleY(1.0f).setDuration(animDuration).withEndAction(new ShowEndRunnable(this, parent, showCB)).start();
        // The overlay was made focusable in initViews, so it can take focus here.
        requestFocus();
    }

    /**
     * Fades the whole overlay, backdrop included, not just the card; later calls do nothing
     * because of the dismissing flag.
     */
    public final void dismiss() {
        if (dismissing) return;
        dismissing = true;
        animate().setDuration(animDuration).alpha(0.0f).withEndAction(new Runnable() {
            public void run() {
                removeSelf();
            }
        }).start();
    }

    /**
     * Appends to column, so the call order is the top-to-bottom order of the card's rows.
     */
    public final void addButton(SettingsRow button) {
        column.addView(button);
    }

    /**
     * Values are px or LayoutParams.MATCH_PARENT / WRAP_CONTENT.
     */
    public final void setContentSize(int w, int h) {
        scrollView.getLayoutParams().width = w;
        scrollView.getLayoutParams().height = h;
    }

    /**
     * Puts the card at the bottom right; the top margin is iconSize and the right and bottom
     * margins are padding.
     */
    public final void alignBottomRight() {
        setGravity(Gravity.BOTTOM | Gravity.RIGHT);
        // The cast holds because initViews gave the card RelativeLayout.LayoutParams and
        // setContentSize only changes their width and height.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(0, Dimens.iconSize, Dimens.padding, Dimens.padding);
    }

    /**
     * Same margins as alignBottomRight, but the card is placed at the top right.
     */
    public final void alignTopRight() {
        setGravity(Gravity.TOP | Gravity.RIGHT);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
        params.setMargins(0, Dimens.iconSize, Dimens.padding, Dimens.padding);
    }

    /**
     * Tear-down posted to the UI thread; if the overlay is already detached, getParent returns
     * null and the exception that follows is caught and ignored.
     */
    public final void removeSelf() {
        final PopupDialog dialog = this;
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            public void run() {
                try {
                    ViewGroup parent = (ViewGroup) getParent();
                    parent.removeView(dialog);
                    parent.requestLayout();
                    // row is detached first so it can be shown again in a column, then every
                    // layout is emptied.
                    column.removeView(row);
                    column.removeAllViews();
                    row.removeAllViews();
                    removeAllViews();
                    // Unregistering here keeps Dimens.pendingActions from holding a dismissed
                    // dialog.
                    Dimens.pendingActions.remove(onDismiss);
                    onDismiss = null;
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Builds a themed card at a screen position but does not show it; the caller adds rows and
     * calls show.
     */
    public static PopupDialog showAtPosition(ConstraintLayout parent, int[] position, int width, int height) {
        PopupDialog dialog = new PopupDialog(parent.getContext(), StatusBarTheme.themeIndex);
        // With theme 0 the card background is made slightly translucent, alpha 235 of 255.
        if (StatusBarTheme.themeIndex == 0)
            dialog.scrollView.getBackground().setAlpha(235);
        // When sessionFlag is set, y is reduced by BrowserSettings.maxTabs; otherwise position is
        // used as given.
        int offX = (BrowserSettings.sessionFlag) ? BrowserSettings.maxTabs : 0;
        int x = position[0], y = position[1] - offX;
        // Clamps only at the right and bottom edges: with a 1080 px parent and a 400 px card, x =
        // 900 becomes 680.
        int mx = parent.getMeasuredWidth() - width;
        int my = parent.getMeasuredHeight() - height;
        if (x > mx) x = mx;
        if (y > my) y = my;
        dialog.setContentSize(width, LayoutParams.WRAP_CONTENT);
        // Top-left gravity places the card's layout origin at the overlay's corner, so setX and
        // setY below place it directly.
        dialog.setGravity(Gravity.TOP | Gravity.LEFT);
        dialog.scrollView.setX(x);
        dialog.scrollView.setY(y);
        return dialog;
    }

    /**
     * A cancelable yes/no dialog with localized Confirm and Cancel labels; cancelling runs no
     * callback.
     */
    public static void showConfirm(String title, Runnable ifAccept, ConstraintLayout parent) {
        showDialog(title, null, null, parent.getContext().getString(R.string.confirm), parent.getContext().getString(R.string.cancel), ifAccept, null, true, parent);
    }
}
