package app.layout;

import android.content.Context;
import android.text.InputType;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.tasks.StatusBarTheme;

/**
 * A labelled one-line text option: the name above, the editable value below. Used for the home
 * page, the custom download folder, shortcut titles, download names and URL edits. The view's own
 * activated state marks a custom value as enabled (SwitchRunnable, StorageDialogRunnable).
 */
public class CustomHomeView extends LinearLayout {
    public final StyledTextView nameView;
    public final EditText valueView;

    public CustomHomeView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        nameView = new StyledTextView(context, StatusBarTheme.getAccentColor());
        nameView.setTextSize(13f);
        valueView = new EditText(context);
        valueView.setTextColor(StatusBarTheme.statusColors[StatusBarTheme.themeIndex][2]);
        valueView.setTextSize(StyledTextView.defaultTextSize);
        addView(nameView);
        addView(valueView);
    }

    public void setOptionName(String name) {
        nameView.setText(name);
    }

    /**
     * Colours the value text; the name keeps the accent colour.
     */
    public void setTextColor(int color) {
        valueView.setTextColor(color);
    }

    public void setTextSize(float size) {
        valueView.setTextSize(size);
    }

    /**
     * Full-width rows with the shared paddings. Colours and sizes set earlier are kept.
     */
    public void initLayout() {
        setPadding(Dimens.padding, Dimens.smallSpace, Dimens.padding, Dimens.smallSpace);
        nameView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        nameView.setPadding(0, 0, 0, Dimens.smallSpace);
        valueView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Makes the value an editable single line; the IME shows "done".
     */
    public void initInput() {
        valueView.setSingleLine(true);
        valueView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        valueView.setImeOptions(EditorInfo.IME_ACTION_DONE);
        valueView.setFocusable(true);
        valueView.setFocusableInTouchMode(true);
    }

    public void applyStyle() {
        initLayout();
        initInput();
    }

    public void setValue(String value) {
        valueView.setText(value);
    }

    public String getValue() {
        return valueView.getText().toString();
    }
}
