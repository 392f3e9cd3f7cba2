/*
 * Switches the address bar between an editing layout while its input has focus and the normal
 * toolbar layout when focus leaves. The suggestion overlay, autocomplete adapter and input
 * listeners are built on the first focus and reused afterwards. Gaining focus shows the overlay
 * and, outside low RAM mode, hides the toolbar buttons. Losing focus reverses this, clears the
 * suggestions and sets fixed paddings and margins.
 */
package app.tasks;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import app.layout.Dimens;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;

/**
 * On focus, expands the address input, hides the toolbar buttons and shows
 * the autocomplete dropdown; on focus loss, restores the toolbar layout.
 */
public final class SearchFocusListener implements View.OnFocusChangeListener {
	public final AddressBarView searchView;

	public SearchFocusListener(AddressBarView searchView) {
		this.searchView = searchView;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		LinearLayout linearLayout;
		if (hasFocus) {
			AddressBarView searchView = this.searchView;
			searchView.urlDisplay.setVisibility(View.GONE);
			// Any exception here silently abandons the rest of the setup and can leave the layout
			// partly changed.
			try {
				// The adapter also marks that setup has already run, so the overlay and listeners
				// are created once per address bar.
				if (searchView.pageHelper == null) {
					linearLayout = new LinearLayout(searchView.tab.activity);
					searchView.suggestionList = linearLayout;
					Dimens.ElevationHelper helper = Dimens.elevation;
					View view2 = searchView.tab.webView;
					helper.applyElevation(linearLayout, view2.getElevation());
					searchView.suggestionList.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
					View.OnClickListener listener = new HideKeyboardClickListener(searchView);
					searchView.suggestionList.setOnClickListener(listener);
					searchView.pageHelper = new AutocompleteAdapter(searchView.tab.activity);
					AutoCompleteTextView autoText = searchView.urlInput;
					// Suggestions are requested from the first typed character.
					autoText.setThreshold(1);
					autoText.setAdapter(searchView.pageHelper);
					autoText.setOnItemClickListener(new SearchItemClickListener(searchView));
					searchView.urlInput.backKeyAction = new PerformClickTask(searchView);
				}
				// Removing first keeps addView from failing when the overlay is still attached
				// from an earlier focus; removing a view that is not a child does nothing.
				searchView.tab.removeView(searchView.suggestionList);
				searchView.tab.addView(searchView.suggestionList);
				// In low RAM mode the toolbar buttons and input margins stay as they are while
				// editing.
				if (!BrowserSettings.lowRamMode) {
					View urlView = searchView.urlInput;
					int x = Dimens.padding;
					urlView.setPadding(x, 0, x, 0);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.urlInput.getLayoutParams();
					layoutParams.setMargins(Dimens.padding, Dimens.smallSpace, Dimens.padding, Dimens.smallSpace);
					searchView.menuButton.setVisibility(View.GONE);
					searchView.tabsButton.setVisibility(View.GONE);
					searchView.bookmarkButton.setVisibility(View.GONE);
					View v = searchView.actionButton;
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = searchView.backButton;
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = searchView.forwardButton;
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					v = searchView.closeButton;
					if (v != null) {
						v.setVisibility(View.GONE);
					}
					searchView.urlInput.setDropDownHorizontalOffset(Dimens.padding);
					// The drop-down is as wide as the screen minus two icon widths.
					searchView.urlInput.setDropDownWidth(searchView.tab.activity.screenWidth - (Dimens.iconSize * 2));
				}
				AutoCompleteTextView autoText = searchView.urlInput;
				// The drop-down is one and a half rows high, for example 72 px when a row is 48
				// px.
				autoText.setDropDownHeight(Dimens.itemHeight + (Dimens.itemHeight / 2));
				if (BrowserSettings.isToolbarHidden()) {
					searchView.urlInput.setDropDownVerticalOffset(Dimens.padding);
				} else {
					searchView.urlInput.setDropDownVerticalOffset(-Dimens.padding);
				}
				searchView.urlInput.setDropDownBackgroundResource(StatusBarTheme.drawableSets[searchView.tab.themeIndex][11]);
				AutocompleteAdapter pageHelperAdapter = searchView.pageHelper;
				// The adapter is handed to SwitchRunnable kind 4, which runs on a new thread
				// rather than the calling one.
				Thread x = new Thread(new SwitchRunnable(4, pageHelperAdapter));
				x.start();
			} catch (Exception exception) {
			}
		} else {
			AddressBarView searchView = this.searchView;
			try {
				searchView.urlDisplay.setVisibility(View.VISIBLE);
				ArrayAdapter textView = searchView.pageHelper;
				if (textView != null) {
					textView.clear();
				}
			} catch (Exception exception) {
			}
			searchView.tab.removeView(searchView.suggestionList);
			searchView.removeView(searchView.urlInput);
			// The left padding is always 40 dp. The right padding is 40 dp while the action button
			// is visible and the standard padding otherwise.
			searchView.urlInput.setPadding(Dimens.dpToPxInt(40), 0, searchView.actionButton.getVisibility() == 0 ? Dimens.dpToPxInt(40) : Dimens.padding, 0);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) searchView.urlInput.getLayoutParams();
			int xdpToPxInt = Dimens.dpToPxInt(106);
			int x;
			if (!BrowserSettings.lowRamMode) {
				x = Dimens.padding;
			} else {
				// The right margin is always 106 dp. In low RAM mode the left margin also clears
				// two icons plus 106 dp, so with 48 px icons and 106 dp at 212 px it is 308 px.
				x = (Dimens.iconSize * 2) + xdpToPxInt;
			}
			layoutParams.setMargins(x, Dimens.smallSpace, xdpToPxInt, Dimens.smallSpace);
			searchView.menuButton.setVisibility(View.VISIBLE);
			searchView.tabsButton.setVisibility(View.VISIBLE);
			searchView.bookmarkButton.setVisibility(View.VISIBLE);
			View v = searchView.actionButton;
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			v = searchView.backButton;
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			v = searchView.forwardButton;
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
			v = searchView.closeButton;
			if (v != null) {
				v.setVisibility(View.VISIBLE);
			}
		}
	}
}
