/*
 * Resets the home screen, with kind choosing one of two paths. Kind 0 returns the speed-dial grid
 * to full scale, starts MainActivityTask kind 18 on a new thread and clears the home search box.
 * Any other kind restores the grid, app bar and logo, then animates the logo down to normal size
 * and fades the grid to full opacity.
 */
package app.tasks;

import android.view.View;
import android.view.ViewPropertyAnimator;
import android.widget.AutoCompleteTextView;

import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;
import br.marcelo.monumentbrowser.SpeedDialGrid;

import com.google.android.material.appbar.AppBarLayout;

public final class SpeedDialAnimator implements Runnable {
	public final int kind;

	public final SpeedDialGrid view;
	public final MainActivity activity;

	public SpeedDialAnimator(SpeedDialGrid view, MainActivity activity, int kind) {
		this.kind = kind;
		this.view = view;
		this.activity = activity;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0:
				View speeddial = this.view;
				speeddial.setScaleX(1.0F);
				speeddial.setScaleY(1.0F);
				(new Thread(new MainActivityTask(activity, 18))).start();

				// The view lookup and cast can fail. Any exception is ignored, so the scale reset
				// above still stands.
				try {
					View toolbar = activity.homeToolbar;
					View searchBox = toolbar.findViewById(R.id.HOME_SEARCH_BOX);
					((AutoCompleteTextView)searchBox).getText().clear();
				} catch (Exception ignored) {
				}

				return;

			default:
				speeddial = this.view;
				speeddial.setScaleX(1.0F);
				speeddial.setScaleY(1.0F);
				View logo = activity.homeLogo;
				logo.setScaleX(2.0F);
				logo = activity.homeLogo;
				logo.setScaleY(2.0F);
				// The app bar is made fully opaque and unscaled, then expanded, before the logo
				// animation starts.
				AppBarLayout appBar = activity.appBar;
				appBar.setAlpha(1.0F);
				appBar = activity.appBar;
				appBar.setScaleX(1.0F);
				appBar = activity.appBar;
				appBar.setScaleY(1.0F);
				speeddial.setScaleX(1.0F);
				speeddial.setScaleY(1.0F);
				appBar = activity.appBar;
				appBar.setExpanded(true);
				logo = activity.homeLogo;
				ViewPropertyAnimator logoAnimator = logo.animate();
				Runnable endAction = new FlagActionTask(20);
				// The logo animates from 2x to 1x scale and full alpha, and FlagActionTask kind
				// 20 runs when it ends.
				logoAnimator.alpha(1.0F).scaleX(1.0F).scaleY(1.0F).withEndAction(endAction).start();
				// The grid fades in at the same time as the logo, and its animation has no end
				// action.
				speeddial.animate().alpha(1.0F).start();
				break;
		}
	}

}
