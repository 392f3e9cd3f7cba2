/*
 * Forwards a long press on whatever view carries this listener to the activity's own long-click
 * handling.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class ActivityLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;

    public ActivityLongClickListener(MainActivity mainactivity) {
        this.activity = mainactivity;
    }

    @Override
    public final boolean onLongClick(View view) {
        MainActivity mainactivity = this.activity;
        Intrinsics.checkNotNullParameter(mainactivity, "this$0");
        mainactivity.handleLongClick();
        // Returning true consumes the long press, so Android fires no ordinary click after it.
        return true;
    }
}
