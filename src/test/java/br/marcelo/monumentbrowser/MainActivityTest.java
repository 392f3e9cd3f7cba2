package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.TypedArray;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void startsWithItsLayoutAndTheme() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.HOME_SEARCH_BOX).getVisibility());
		assertNotNull(activity.findViewById(R.id.TabsSession));
		assertNotNull(activity.findViewById(R.id.NewTabButton));
		// The theme is a MaterialComponents one: its colorPrimary attribute resolves.
		TypedArray a = activity.obtainStyledAttributes(new int[] {com.google.android.material.R.attr.colorPrimary});
		assertEquals(true, a.hasValue(0));
		a.recycle();
	}

	@Test
	public void homeMenuOpensThePanelsWithoutAButton() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.findViewById(R.id.CONTROL_MENU).performClick();
		app.layout.SettingsRow history = null;
		android.view.ViewGroup rows = ((app.layout.PopupDialog) activity.overlayLayout.getChildAt(activity.overlayLayout.getChildCount() - 1)).column;
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i) instanceof app.layout.SettingsRow && ((app.layout.SettingsRow) rows.getChildAt(i)).titleView.getText().toString().equals(activity.getString(R.string.history))) {
				history = (app.layout.SettingsRow) rows.getChildAt(i);
			}
		}
		history.performClick();
		assertNotNull(activity.historyContainer);
		assertEquals(activity.panelView, activity.historyContainer.getParent());
	}
}
