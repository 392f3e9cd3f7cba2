package br.marcelo.monumentbrowser;

import android.app.Activity;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

/**
 * Robolectric keeps the activities of a finished test. The app's worker threads still post to
 * them (ThemeApplyRunnable, SettingsActionTask), and Robolectric runs those posts while it sets up
 * the next test, before it has an application: a resumed MainActivity's KeyboardLayoutListener
 * then asks for the display and fails. Each test class pauses them when a test ends.
 */
final class ResumedActivities {
	static void pause() {
		for (Activity activity : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		}
	}
}
