/*
 * Collapses a section when clicked: the header view is hidden, the load-more view is shown, and
 * the section's children are replaced by the load-more view alone. Both modes run identical steps,
 * so mode does not change the result. This undoes what modes 0 and 1 of SectionClickListener do.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.TouchLabelLayout;


import kotlin.jvm.internal.Intrinsics;

public final class ToggleSectionClickListener implements View.OnClickListener {
    public final int mode;
    public final TouchTrackingLayout sectionView;
    public final TouchLabelLayout loadMoreView;
    public final LinearLayout section;

    public ToggleSectionClickListener(TouchTrackingLayout sectionView, TouchLabelLayout loadMoreView, LinearLayout section, int mode) {
        this.mode = mode;
        this.sectionView = sectionView;
        this.loadMoreView = loadMoreView;
        this.section = section;
    }

    @Override
    public final void onClick(View view) {
        switch (mode) {
            case 0:
                View line = this.sectionView;
                View moreBtn = this.loadMoreView;
                ViewGroup group = this.section;
                Intrinsics.checkNotNullParameter(line, "$sectionName");
                Intrinsics.checkNotNullParameter(moreBtn, "$loadmore");
                Intrinsics.checkNotNullParameter(group, "$section");
                line.setVisibility(View.GONE);
                moreBtn.setVisibility(View.VISIBLE);
                // Clearing first detaches the load-more view if it was inside this section; if it
                // has a different parent, addView throws IllegalStateException.
                group.removeAllViews();
                group.addView(moreBtn);
                return;
            default:
                View item = this.sectionView;
                View button = this.loadMoreView;
                ViewGroup view1 = this.section;
                Intrinsics.checkNotNullParameter(item, "$sectionName");
                Intrinsics.checkNotNullParameter(button, "$loadmore");
                Intrinsics.checkNotNullParameter(view1, "$section");
                item.setVisibility(View.GONE);
                button.setVisibility(View.VISIBLE);
                view1.removeAllViews();
                view1.addView(button);
                return;
        }
    }
}
