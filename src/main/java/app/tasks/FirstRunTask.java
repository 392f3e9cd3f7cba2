/*
 * After a 2.3 second wait, shows the privacy policy unless a marker file in the app's files
 * directory exists, then creates that file.
 */
package app.tasks;

import android.content.Context;

import br.marcelo.monumentbrowser.MainActivity;

import java.io.File;

public final class FirstRunTask implements Runnable {
    public final Context activity;

    public FirstRunTask(MainActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void run() {
        try {
            // This sleep blocks whichever thread runs the task. An interruption just ends the wait
            // early.
            Thread.sleep(2300L);
        } catch (Exception ignored) {
        }

        // Marker file: the privacy policy is shown only once.
        File exempt_1 = new File(activity.getFilesDir(), "exempt_first_run_1");
        if (!exempt_1.exists()) {
            PrivacyPolicyDialogs.showPrivacyPolicy(activity, false);

            try {
                // If the marker cannot be created, the policy is shown again on the next run.
                exempt_1.createNewFile();
            } catch (Exception ignored) {
            }
        }

    }

}
