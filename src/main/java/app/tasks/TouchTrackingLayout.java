/*
 * LinearLayout that records the view-relative coordinates of the latest touch-down in lastX and
 * lastY, and consumes every touch event.
 */
package app.tasks;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchTrackingLayout extends LinearLayout
{
    public float lastX = 0;
    public float lastY = 0;

    public TouchTrackingLayout(Context context)
    {
        super(context);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev)
    {
        super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            lastX = ev.getX();
            lastY = ev.getY();
        }
        // Always returning true makes this view receive the rest of each gesture, including moves
        // and the release.
        return true;
    }
}
