/*
 * Robolectric tests that build MainActivity through its whole lifecycle and check what it shows at
 * start and how the home menu opens its panels. Each test builds a fresh activity. The menuRow
 * helper taps the home menu button, takes the newest dialog added to the overlay layout and
 * returns its row whose title matches a string resource. ResumedActivities.pause() is called after
 * each test.
 */
package br.marcelo.monumentbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.TypedArray;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@After
	public void pauseResumed() {
		ResumedActivities.pause();
	}

	@Test
	public void startsWithItsLayoutAndTheme() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.HOME_SEARCH_BOX).getVisibility());
		assertNotNull(activity.findViewById(R.id.TabsSession));
		assertNotNull(activity.findViewById(R.id.NewTabButton));
		// The theme is a MaterialComponents one: its colorPrimary attribute resolves.
		TypedArray a = activity.obtainStyledAttributes(new int[] {com.google.android.material.R.attr.colorPrimary});
		// Index 0 is the single colorPrimary entry of the attribute array passed above.
		assertEquals(true, a.hasValue(0));
		// A TypedArray must be recycled after use and not read afterwards.
		a.recycle();
	}

	@Test
	public void homeMenuOpensThePanelsWithoutAButton() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		menuRow(activity, R.string.bookmarks).performClick();
		// Bookmarks show fileGrid inside panelView, so its parent is checked; the downloads check
		// below compares downloadsList with panelView itself.
		assertEquals(activity.panelView, activity.fileGrid.getParent());
		// Back closes the open panel before the next row is tapped from a new menu.
		activity.onBackPressed();
		menuRow(activity, R.string.history).performClick();
		assertNotNull(activity.historyContainer);
		assertEquals(activity.panelView, activity.historyContainer.getParent());
		activity.onBackPressed();
		menuRow(activity, R.string.saved_pages).performClick();
		assertEquals(activity.panelView, activity.savedPagesLayout.getParent());
		activity.onBackPressed();
		menuRow(activity, R.string.downloads).performClick();
		assertEquals(activity.panelView, activity.downloadsList);
	}

	/** Opens the home menu and finds its row with the given title. */
	private static app.layout.SettingsRow menuRow(MainActivity activity, int title) {
		activity.findViewById(R.id.CONTROL_MENU).performClick();
		// The menu just opened is taken as the last child of overlayLayout, so an older dialog
		// left open would not be searched.
		android.view.ViewGroup rows = ((app.layout.PopupDialog) activity.overlayLayout.getChildAt(activity.overlayLayout.getChildCount() - 1)).column;
		for (int i = 0; i < rows.getChildCount(); i++) {
			// Rows match on exact title text against the resource string; children that are not
			// SettingsRow are skipped.
			if (rows.getChildAt(i) instanceof app.layout.SettingsRow && ((app.layout.SettingsRow) rows.getChildAt(i)).titleView.getText().toString().equals(activity.getString(title))) {
				return (app.layout.SettingsRow) rows.getChildAt(i);
			}
		}
		// The missing title is put in the failure message so the report names the row.
		throw new AssertionError("no row " + activity.getString(title));
	}
}
