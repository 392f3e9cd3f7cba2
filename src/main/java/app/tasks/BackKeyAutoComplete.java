/*
 * Autocomplete text field that passes its focus changes to an optional SearchFocusListener and
 * takes over the Back key before the input method sees it.
 */
package app.tasks;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.widget.AutoCompleteTextView;

import br.marcelo.monumentbrowser.MainActivity;

public final class BackKeyAutoComplete extends AutoCompleteTextView
{
    public SearchFocusListener focusListener;
    public PerformClickTask backKeyAction = null;

    public BackKeyAutoComplete(MainActivity context)
    {
        super(context);
    }

    @Override
    public final void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect)
    {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        if (focusListener != null)
            focusListener.onFocusChange(this, hasFocus);
    }

    @Override
    public final boolean onKeyPreIme(int paramInt, KeyEvent keyEv)
    {
        // Only the release of Back is consumed, and true is returned even when no backKeyAction is
        // set. The press and all other keys go to the default handling.
        if (paramInt == KeyEvent.KEYCODE_BACK && keyEv.getAction() == KeyEvent.ACTION_UP)
        {
            if (backKeyAction != null)
                backKeyAction.run();
            return true;
        }
        return super.onKeyPreIme(paramInt, keyEv);
    }
}
