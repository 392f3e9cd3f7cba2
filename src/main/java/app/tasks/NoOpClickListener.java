package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.MainActivity;

/**
 * A click listener whose every kind, known or not, returns without any action. The kind passed in
 * changes nothing a click does.
 */
public final class NoOpClickListener implements View.OnClickListener {
    public final int kind;

    public NoOpClickListener(int kind) {
        this.kind = kind;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                int flags = MainActivity.FLAGS;
                return;
            case 1:
                int flags1 = MainActivity.FLAGS;
                return;
            case 2:
                int flags2 = MainActivity.FLAGS;
                return;
            case 3:
                int flags3 = MainActivity.FLAGS;
                return;
            case 4:
                int flags4 = MainActivity.FLAGS;
                return;
            case 5:
                int flags5 = MainActivity.FLAGS;
                return;
            case 6:
                int flags6 = MainActivity.FLAGS;
                return;
            case 7:
                int flags7 = MainActivity.FLAGS;
                return;
            default:
                return;
        }
    }
}
