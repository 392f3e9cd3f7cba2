/*
 * Resets the address bar's loading display when a page starts to load: it sets progress to 0,
 * raises waitingForLayout and shows a determinate progress bar. In low-RAM mode it also hides the
 * tab's status icon and spins its loading icon instead.
 */
package app.tasks;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;

import br.marcelo.monumentbrowser.AddressBarView;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.TabView;

public final class ProgressStartTask implements Runnable
{
    public final AddressBarView owner;

    public ProgressStartTask(AddressBarView paramAddressBarView)
    {
        owner = paramAddressBarView;
    }

    @Override
    public final void run()
    {
        // Any exception is swallowed, so a failure midway leaves only the earlier steps applied.
        try
        {
            AddressBarView addressBarView = owner;
            addressBarView.setProgress(0);
            addressBarView.waitingForLayout = true;
            addressBarView.progressBar.setIndeterminate(false);
            addressBarView.progressBar.setVisibility(View.VISIBLE);
            if (BrowserSettings.lowRamMode)
            {
                TabView tabView = addressBarView.tab.tabControls;
                tabView.loadingIcon.setVisibility(View.VISIBLE);
                tabView.statusIcon.setVisibility(View.GONE);
                // Rotates from 0 to 359 degrees about the icon's centre (0.5 of its own width and
                // height), taking 500 ms per turn and repeating without end.
                Animation rotation = new RotateAnimation(0.0F, 359.0F,
                                                         Animation.RELATIVE_TO_SELF, 0.5F,
                                                         Animation.RELATIVE_TO_SELF, 0.5F);
                rotation.setDuration(500);
                rotation.setRepeatCount(Animation.INFINITE);
                tabView.loadingIcon.startAnimation(rotation);
            }
        }
        catch (Exception ex) {}
    }
}
