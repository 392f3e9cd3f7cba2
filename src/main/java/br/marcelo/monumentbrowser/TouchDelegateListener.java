/*
 * Forwards every touch on the view it is attached to to an AddressBarDetector, and returns the
 * detector's result as whether the event was consumed.
 */
package br.marcelo.monumentbrowser;

import android.view.MotionEvent;
import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView.AddressBarDetector;

public final class TouchDelegateListener implements View.OnTouchListener {
    public final AddressBarDetector touchTarget;

    public TouchDelegateListener(AddressBarDetector touchTarget) {
        this.touchTarget = touchTarget;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return touchTarget.onTouchEvent(event);
    }
}
