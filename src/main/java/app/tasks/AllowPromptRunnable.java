/*
 * Adds one toggle row to a layout, offering to allow the first entry of a string array. run()
 * reads the stored fields, builds the row through the OptionFactory and appends it to the layout.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

import app.tasks.SettingsMenu.OptionFactory;

public final class AllowPromptRunnable implements Runnable {
	public final boolean dismissable;
	public final String[] candidates;
	public final OptionFactory factory;
	public final LinearLayout layout;
	public final MainActivity context;

	public AllowPromptRunnable(LinearLayout layout, OptionFactory factory, boolean dismissable, MainActivity context, String[] candidates) {
		this.layout = layout;
		this.factory = factory;
		this.dismissable = dismissable;
		this.context = context;
		this.candidates = candidates;
	}

	@Override
	public final void run() {
		ViewGroup candidatesList = (ViewGroup)this.layout;
		OptionFactory optionFactory = this.factory;
		boolean isDismissable = this.dismissable;
		MainActivity activity = this.context;
		String[] candidate = this.candidates;
		// Only candidates[0] is used, both in the title and in the text, where it replaces the _x_
		// placeholder. An empty array throws here. The two ListUpdateTask objects, modes 0 and 1,
		// are passed as the toggle's two callbacks. The icon is entry 5 of the current theme's
		// drawable set.
		View option = optionFactory.createToggleOption(isDismissable, activity.getString(R.string.Allow) + " " + candidate[0], activity.getString(R.string.Allow_Exp).replace("_x_", candidate[0]), new ListUpdateTask(candidate, 0), new ListUpdateTask(candidate, 1), StatusBarTheme.drawableSets[StatusBarTheme.themeIndex][5]);
		candidatesList.addView(option);
	}

}
