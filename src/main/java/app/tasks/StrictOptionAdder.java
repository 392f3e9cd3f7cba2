/*
 * Builds one toggle row for strict filtering from two string resources and appends it to the
 * container when run.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import app.tasks.SettingsMenu.OptionFactory;

/**
 * Adds a strict filtering toggle option to the anti-social whitelist UI.
 */
public final class StrictOptionAdder implements Runnable {
	public final LinearLayout container;
	public final OptionFactory factory;
	public final boolean strict;
	public final MainActivity activity;

	public StrictOptionAdder(LinearLayout container,
							 OptionFactory factory, boolean strict, MainActivity activity) {
		this.container = container;
		this.factory = factory;
		this.strict = strict;
		this.activity = activity;
	}

	@Override
	public final void run() {
		ViewGroup container = this.container;
		OptionFactory factory = this.factory;
		boolean strict = this.strict;
		MainActivity activity = this.activity;

		String titleText = activity.getString(R.string.anti_social_strict);

		String descText = activity.getString(R.string.anti_social_strict_exp);

		// Both listeners are SettingsActionTask instances on the same activity, told apart only by
		// kinds 27 and 28, and both go to the factory along with the current state.
		SettingsActionTask listener1 = new SettingsActionTask(activity, 27);
		SettingsActionTask listener2 = new SettingsActionTask(activity, 28);
		// The icon comes from slot 5 of the drawable set for the current global theme.
		View layout = factory.createToggleOption(strict, titleText, descText, listener1, listener2, StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][5]);

		container.addView(layout);
	}
}
