package app.tasks;

import android.view.View;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import br.marcelo.monumentbrowser.TabView;

public final class SetIconRunnable implements Runnable {
    public final TabView view;
    public final RoundedBitmapDrawable drawable;

    public SetIconRunnable (TabView view, RoundedBitmapDrawable world){
        this.view = view;
        this.drawable = world;
    }

    public final void run() {
        // shows the loaded icon and hides the status view
        try {
            // load icon
            view.loadingIcon.setImageDrawable(drawable);

            // show icon, hide status view
            view.loadingIcon.setVisibility(View.VISIBLE);
            view.statusIcon.setVisibility(View.GONE);
        } catch(Exception e){}
    }
}
