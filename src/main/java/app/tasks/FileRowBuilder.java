/*
 * Builds one collapsible entry for a file. It adds a hidden header row straight to section, then a
 * content section holding a load-more row labelled with the file name. Click and long-click
 * listeners link the two rows, the content section and the file. Both long-click menus share one
 * title holder. The content section is added last and animated in. Any exception abandons the
 * build, possibly after the header is already attached.
 */
package app.tasks;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import app.layout.Dimens;
import app.layout.StyledTextView;
import app.layout.TouchLabelLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import java.io.File;

import kotlin.jvm.internal.Ref;

/**
 * Adds a header row and a content section for one file to the given section.
 */
public final class FileRowBuilder implements Runnable {
    public final File file;
    public final MainActivity activity;
    public final int padding;
    public final LinearLayout section;
    public final int width;

    public FileRowBuilder(File file, MainActivity activity, int padding, LinearLayout section, int width) {
        this.file = file;
        this.activity = activity;
        this.padding = padding;
        this.section = section;
        this.width = width;
    }

    @Override
    public final void run() {
        File file = this.file;
        MainActivity activity = this.activity;
        int padding = this.padding;
        LinearLayout section = this.section;
        int width = this.width;

        try {
            // The title is held in an ObjectRef, so both FileLongClickListeners read the same
            // value, including any later change to it.
            Ref.ObjectRef title = new Ref.ObjectRef();
            title.element = file.getName();
            TouchTrackingLayout header = new TouchTrackingLayout(activity);
            header.setBackgroundResource(R.drawable.pressed_effect_cyan);
            header.setOrientation(LinearLayout.HORIZONTAL);
            header.setGravity(Gravity.CENTER_VERTICAL);
            header.setPadding(padding, Dimens.verticalPadding, 0, Dimens.padding);
            StyledTextView arrow = new StyledTextView(activity, StatusBarTheme.getAccentColor());
            arrow.setTextSize(18.0F);
            arrow.setText("\ue5cf");
            arrow.setTypeface(Dimens.iconTypeface);
            arrow.setPadding(0, 0, Dimens.padding, 0);
            header.addView(arrow);
            // The header starts hidden, so the content section with its load-more row is what
            // shows first.
            header.setVisibility(View.GONE);
            section.addView(header);
            LinearLayout content = activity.createSection();
            content.getBackground().setAlpha(100);
            TouchLabelLayout loadMore = new TouchLabelLayout(activity, (String) title.element);
            int verticalPadding = Dimens.verticalPadding;
            loadMore.setPadding(padding, verticalPadding, 0, verticalPadding);
            loadMore.setOrientation(LinearLayout.HORIZONTAL);
            loadMore.setGravity(Gravity.CENTER_VERTICAL);
            // Setting min and max width to the same value fixes the label width, so long names do
            // not widen the row.
            loadMore.label.setMaxWidth(width);
            loadMore.label.setMinimumWidth(width);
            StyledTextView headerLabel = loadMore.label.clone();
            headerLabel.setMaxWidth(width);
            headerLabel.setMinimumWidth(width);
            header.addView(headerLabel, 0);
            // The clone added to loadMore keeps the glyph set earlier. Only the original arrow,
            // which stays in the header, gets the new glyph.
            loadMore.addView(arrow.clone(), 1);
            arrow.setText("\ue5ce");
            content.addView(loadMore);
            loadMore.setOnClickListener(new SectionClickListener(header, loadMore, activity, file, content, 1));
            header.setOnClickListener(new ToggleSectionClickListener(header, loadMore, content, 1));
            header.setOnLongClickListener(new FileLongClickListener(header, content, activity, file, section, title));
            loadMore.setOnLongClickListener(new FileLongClickListener(content, loadMore, activity, file, section, title));
            // Starts at 10% scale and fully transparent, then animates to full size and opacity
            // once added.
            content.setScaleX(0.1F);
            content.setScaleY(0.1F);
            content.setAlpha(0.0F);
            section.addView(content);
            content.animate().scaleX(1.0F).scaleY(1.0F).alpha(1.0F).start();
        } catch (Exception ignored) {
        }
    }
}
