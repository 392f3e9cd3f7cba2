/*
 * Animates a ProgressBar to a value. setProgress(int, boolean) needs API 24 or later.
 */
package app.tasks;

import android.widget.ProgressBar;

public final class ProgressBars {

    public static void setProgressSmooth(ProgressBar progressBar, int value) {
        progressBar.setProgress(value,true);
    }
}
