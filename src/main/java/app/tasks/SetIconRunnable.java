package app.tasks;

import android.view.View;

import app.graphics.SvgDocument2;
import app.graphics.SvgDrawable;
import br.marcelo.monumentbrowser.TabView;

public final class SetIconRunnable implements Runnable {
    public final TabView view;
    public final SvgDrawable drawable;

    public SetIconRunnable (TabView view, SvgDocument2 world){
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
