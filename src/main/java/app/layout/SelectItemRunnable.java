/*
 * Handles picking a combo item. It runs the item's action first, then shows its label on the
 * owning box, and then closes the popup.
 */
package app.layout;

public final class SelectItemRunnable implements Runnable {
	public final ComboBox.ComboItem item;
	public final PopupDialog popup;

	public final void run() {
		this.item.action.run();
		this.item.owner.setText(item.label);
		this.popup.dismiss();
	}

	public SelectItemRunnable(ComboBox.ComboItem item, PopupDialog popup) {
		this.item = item;
		this.popup = popup;
	}
}
