/*
 * Deletes a row without asking: it dismisses the dialog, starts the same 300 ms fade-and-slide,
 * and removes the file from the adapter's list when the animation ends; File.delete runs at once
 * on the UI thread while the animation plays.
 */
package br.marcelo.monumentbrowser;

public final class DeleteTileTask implements java.lang.Runnable
{
	public final FileGridView.FileTile tile;
	public final app.layout.PopupDialog dialog;

	public final void run()
	{
		this.dialog.dismiss();
		this.tile.animate().alpha(0f).setDuration(300L);
		this.tile.animate().translationY(this.tile.getMeasuredHeight()).setDuration(300L).withEndAction(new Runnable()
		{
			public void run()
			{
				DeleteTileTask.this.tile.adapter.files.remove(DeleteTileTask.this.tile.file);
				DeleteTileTask.this.tile.adapter.notifyDataSetChanged();
			}
		});
		this.tile.file.delete();
	}

	public DeleteTileTask(FileGridView.FileTile tile,app.layout.PopupDialog dialog)
	{
		this.tile=tile;
		this.dialog=dialog;
	}
}
