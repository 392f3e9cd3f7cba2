/*
 * Applies a theme in two stages. Mode 0, made by the first constructor, sleeps 200 ms and posts a
 * mode-1 copy to the UI thread. It then pauses again before posting a DispatchRunnable, and again
 * before posting SettingsActionTask 3, blocking whichever thread runs it. Mode 1 sets light or
 * dark system bars from the theme value and recolors the four menu texts with the accent color.
 */
package app.tasks;

import android.widget.TextView;

import br.marcelo.monumentbrowser.MainActivity;

import kotlin.jvm.internal.Ref.IntRef;
import kotlin.jvm.internal.Intrinsics;

public final class ThemeApplyRunnable implements Runnable {
    /**
     * Set by the constructor used: 0 for the (activity, theme, ...) argument order, 1 for the
     * (theme, activity, ...) order.
     */
    public final int mode;
    public final MainActivity activity;
    /**
     * This holder is read when the task runs, so a theme changed after construction is still
     * picked up.
     */
    public final IntRef theme;
    public final TextView newTabView;
    public final TextView downloadsView;
    public final TextView settingsView;
    public final TextView exitView;

    public ThemeApplyRunnable(MainActivity ma, IntRef ic, TextView tv1,
                              TextView tv2, TextView tv3, TextView tv4) {
        super();
        mode = 0;
        this.activity = ma;
        this.theme = ic;
        this.newTabView = tv1;
        this.downloadsView = tv2;
        this.settingsView = tv3;
        this.exitView = tv4;
    }

    public ThemeApplyRunnable(IntRef ic, MainActivity ma, TextView tv1,
                              TextView tv2, TextView tv3, TextView tv4) {
        super();
        mode = 1;
        this.theme = ic;
        this.activity = ma;
        this.newTabView = tv1;
        this.downloadsView = tv2;
        this.settingsView = tv3;
        this.exitView = tv4;
    }

    @Override
    public final void run() {
        try {
            switch (mode) {
                case 0:
                    MainActivity mc = activity;
                    int mi = MainActivity.sharedState;
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(theme, "$theme");
                    Intrinsics.checkNotNullParameter(newTabView, "$NewTab_LargeScreen");
                    Intrinsics.checkNotNullParameter(downloadsView, "$CONTROL_DOWNLOADS");
                    Intrinsics.checkNotNullParameter(settingsView, "$CONTROL_SETTINGS");
                    Intrinsics.checkNotNullParameter(exitView, "$CONTROL_EXIT");
                    // Each 200 ms pause spaces out the posted steps, about 600 ms in total before
                    // the last one is posted.
                    Thread.sleep(200);
                    // The argument order selects the second constructor, so this posts the mode-1
                    // stage to the UI thread.
                    activity.runOnUiThread(new ThemeApplyRunnable(theme, activity, newTabView, downloadsView, settingsView, exitView));
                    Thread.sleep(200);
                    activity.runOnUiThread(new DispatchRunnable(activity, downloadsView, settingsView, exitView, 4));
                    Thread.sleep(200);
                    activity.runOnUiThread(new SettingsActionTask(activity, 3));
                    break;
                default:
                    mc = activity;
                    TextView tv_NEW = newTabView;
                    TextView tv_D = downloadsView;
                    TextView tv_S = settingsView;
                    TextView tv_EX = exitView;
                    Intrinsics.checkNotNullParameter(theme, "$theme");
                    Intrinsics.checkNotNullParameter(activity, "this$0");
                    Intrinsics.checkNotNullParameter(newTabView, "$NewTab_LargeScreen");
                    Intrinsics.checkNotNullParameter(downloadsView, "$CONTROL_DOWNLOADS");
                    Intrinsics.checkNotNullParameter(settingsView, "$CONTROL_SETTINGS");
                    Intrinsics.checkNotNullParameter(exitView, "$CONTROL_EXIT");
                    try {
                        mi = theme.element;
                        // Theme value 0 means light bars. Any other value is passed on as the dark
                        // variant; for example, 2 calls applyDarkBars with 2.
                        if (mi == 0) {
                            StatusBarTheme.applyLightBars(activity);
                        } else {
                            StatusBarTheme.applyDarkBars(activity, mi);
                        }
                    } catch (Exception ignored) {
                    }
                    // The colors are set even if changing the bars failed, because that failure is
                    // swallowed above.
                    tv_NEW.setTextColor(StatusBarTheme.getAccentColor());
                    // The new-tab text also gets background entry 9 from the drawable set for the
                    // current theme index.
                    tv_NEW.setBackgroundResource(StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][9]);
                    tv_D.setTextColor(StatusBarTheme.getAccentColor());
                    tv_S.setTextColor(StatusBarTheme.getAccentColor());
                    tv_EX.setTextColor(StatusBarTheme.getAccentColor());
                    break;
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows the checked InterruptedException from Thread.sleep unchanged.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
