/*
 * Closes the tile's menu and asks for a new title, prefilled with the row's current name;
 * RenameCallback receives the answer for that tile.
 */
package br.marcelo.monumentbrowser;

public final class RenameTileTask implements java.lang.Runnable
{
	public final br.marcelo.monumentbrowser.FileGridView.FileTile tile;
	public final app.layout.PopupDialog dialog;

	public final void run()
	{
		this.dialog.dismiss();
		this.tile.activity.showPrompt(this.tile.getContext().getString(R.string.title),this.tile.nameLabel.getText().toString(),new RenameCallback(this.tile));
	}

	public RenameTileTask(br.marcelo.monumentbrowser.FileGridView.FileTile tile,app.layout.PopupDialog dialog)
	{
		this.tile=tile;
		this.dialog=dialog;
	}
}
