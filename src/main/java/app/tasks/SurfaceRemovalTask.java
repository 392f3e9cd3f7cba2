/*
 * Removes a download row in a three-step chain, with each constructor fixing one step through its
 * argument order. Step 0 asks the activity to remove the download, handing it a step-1 task, and
 * drops the DownloadState from DownloadUtils.downloads. Step 1 fades the row out over 200 ms while
 * sliding it 150 px to the right, and runs step 2 when the fade ends. Step 2 deletes the file if
 * the state asks for it, detaches and hides the row, and refreshes Notifier.
 */
package app.tasks;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.layout.AlphaUpdateListener;
import app.layout.AnimationEndListener;
import app.layout.TranslationXListener;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.DownloadState;
import br.marcelo.monumentbrowser.DownloadUtils;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.Notifier;
import kotlin.jvm.internal.Intrinsics;

import java.io.File;
import java.util.ArrayList;

public final class SurfaceRemovalTask implements Runnable {

    /**
     * 0, 1 or 2, set by whichever constructor was used. The three constructors differ only in
     * parameter order.
     */
    public final int mode;

    public final MainActivity activity;

    public final File file;

    public final LinearLayout surface;

    /**
     * The download's state. Its deleteOnRemove flag decides in step 2 whether the file is deleted.
     */
    public final DownloadState view;

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                MainActivity owner = this.activity;
                File file = this.file;
                DownloadState view = this.view;
                LinearLayout container = this.surface;


                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(file, "$file");
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(container, "$surface");

                owner.removeDownload(file, new SurfaceRemovalTask(container, view, file, owner));
                ArrayList<DownloadState> arrayList = DownloadUtils.downloads;
                Intrinsics.checkNotNull(arrayList);
                // The state is dropped from DownloadUtils.downloads right after removeDownload
                // returns, and checkNotNull throws if that list is null.
                arrayList.remove(view);

                return;
            case 1:
                owner = this.activity;
                LinearLayout linearLayout = this.surface;
                view = this.view;
                File name = this.file;


                Intrinsics.checkNotNullParameter(linearLayout, "$surface");
                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(name, "$file");
                Intrinsics.checkNotNullParameter(owner, "this$0");

                // Step 2 is built up front and attached to the fade only, so removal follows the
                // end of the 200 ms fade, not the end of the slide.
                SurfaceRemovalTask listener = new SurfaceRemovalTask(view, name, linearLayout, owner);

                ValueAnimator alphaAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
                AlphaUpdateListener alphaUpdateListener = new AlphaUpdateListener(linearLayout);
                alphaAnimator.addUpdateListener(alphaUpdateListener);
                alphaAnimator.addListener(new AnimationEndListener(listener));

                alphaAnimator.setDuration(200);
                alphaAnimator.start();

                // Slides from the current offset to 150 px further, for example from 30 to 180. No
                // duration is set, so ValueAnimator's default of 300 ms applies.
                ValueAnimator translationAnimator = ValueAnimator.ofFloat(linearLayout.getTranslationX() , linearLayout.getTranslationX() + 150.0f);
                TranslationXListener translationListener = new TranslationXListener(linearLayout);
                translationAnimator.addUpdateListener(translationListener);
                translationAnimator.start();

                return;
            default:
                view = this.view;
                name = this.file;
                LinearLayout section = (LinearLayout) this.surface;
                owner = this.activity;


                Intrinsics.checkNotNullParameter(view, "$view");
                Intrinsics.checkNotNullParameter(name, "$file");
                Intrinsics.checkNotNullParameter(section, "$surface");
                Intrinsics.checkNotNullParameter(owner, "this$0");

                // The file is deleted only when the state asks for it, and the result of delete is
                // not checked.
                if (view.deleteOnRemove) {
                    name.delete();
                }
                section.setAlpha(0.0f);

                // Throws NullPointerException if the activity's downloadsContainer is null, by
                // which point the file may already be deleted.
                Intrinsics.checkNotNull(owner.downloadsContainer);
                ViewGroup parent = owner.downloadsContainer;
                parent.removeView(section);

                section.setVisibility(View.GONE);
                Notifier.Companion.refresh();
        }
    }

    /**
     * Step-1 constructor, taking (surface, state, file, activity).
     */
    public SurfaceRemovalTask(LinearLayout surface, DownloadState view, File file, MainActivity mainActivity) {
        mode = 1;
        this.surface = surface;
        this.view= view;
        this.file = file;
        this.activity = mainActivity;
    }

    /**
     * Step-2 constructor, taking (state, file, surface, activity).
     */
    public SurfaceRemovalTask(DownloadState view, File file, LinearLayout container, MainActivity owner) {
        mode = 2;
        this.view = view;
        this.file = file;
        this.surface = container;
        this.activity = owner;
    }

    /**
     * Step-0 constructor, taking (activity, file, state, surface).
     */
    public SurfaceRemovalTask(MainActivity owner, File file, DownloadState view, LinearLayout container) {
        mode = 0;
        this.activity = owner;
        this.file = file;
        this.view = view;
        this.surface = container;
    }
}
