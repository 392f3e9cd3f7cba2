/*
 * Performs a click on the address bar's suggestion list when run, so it can be posted as a task.
 */
package app.tasks;

import br.marcelo.monumentbrowser.AddressBarView;

public final class PerformClickTask implements Runnable {

    public final AddressBarView popup;

    public PerformClickTask(AddressBarView popup) {
        this.popup = popup;
    }

    public void run() {
        popup.suggestionList.performClick();
    }

}
