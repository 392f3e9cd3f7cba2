/*
 * Click listener that opens the menu of the address bar it was built with, whichever view is
 * clicked.
 */
package app.tasks;

import android.view.View;

import br.marcelo.monumentbrowser.AddressBarView;

public final class ClickDelegate implements View.OnClickListener
{
    public final AddressBarView target;

    public ClickDelegate(AddressBarView paramAddressBarView)
    {
        target = paramAddressBarView;
    }

    @Override
    public final void onClick(View view)
    {
        target.showMenu();
    }
}
