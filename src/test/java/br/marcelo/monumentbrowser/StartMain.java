/*
 * Starts MainActivity with an optional url extra and lets its main looper run for about three
 * seconds. It then prints the visible view tree, indented two spaces per level, followed by the
 * open tab count and the current tab's URL and title.
 */
package br.marcelo.monumentbrowser;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The README's start command: runs MainActivity under Robolectric (with -Durl=… as the "url"
 * extra) and prints what its screen holds. Its name keeps it out of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartMain {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent();
		String url = System.getProperty("url");
		if (url != null && !url.isEmpty()) {
			intent.putExtra("url", url);
		}
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// Thirty rounds of a 100 ms sleep and a looper idle give background start-up work about 3
		// s to post its results, and the looper a chance to run them.
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			ShadowLooper.idleMainLooper();
		}
		print(activity.getWindow().getDecorView(), "");
		BrowserTab tab = activity.currentTab;
		// A null list counts as no tabs.
		System.out.println("tabs: " + (BrowserTab.openTabs == null ? 0 : BrowserTab.openTabs.size()));
		if (tab != null && tab.webView != null) {
			System.out.println("current tab: " + tab.webView.getUrl() + " | " + tab.webView.getTitle());
		}
	}

	private static void print(View view, String indent) {
		// A hidden or gone view is skipped together with its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		// Only ids with top byte 0x7f, the app package's own resources, are named;
		// getResourceEntryName throws for ids it cannot resolve.
		String id = view.getId() >>> 24 == 0x7f ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
		System.out.println(indent + view.getClass().getSimpleName() + id + text);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
