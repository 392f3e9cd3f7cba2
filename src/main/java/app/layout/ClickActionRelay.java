/*
 * Forwards any view click to the given row's clickAction, which must be set before a click
 * arrives.
 */
package app.layout;

import android.view.View;

public final class ClickActionRelay extends BaseClickListener {
    public final SettingsRow button;

    public ClickActionRelay(SettingsRow button) {
        this.button = button;
    }

    @Override
    public final void onClick(View v) {
        button.clickAction.run();
    }
}
