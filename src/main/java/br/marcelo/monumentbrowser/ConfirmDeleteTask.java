/*
 * Closes the tile's menu and asks for confirmation, showing the delete text followed by the row's
 * name. On confirm, the file or folder is deleted recursively on a new thread. The row then fades
 * out and slides down by its own height over 300 ms. Only when that animation ends is the file
 * dropped from the adapter's list and the grid refreshed, so the row is not rebuilt while it is
 * still moving.
 */
package br.marcelo.monumentbrowser;

public final class ConfirmDeleteTask implements java.lang.Runnable
{
	public final br.marcelo.monumentbrowser.FileGridView.FileTile tile;
	public final app.layout.PopupDialog onDone;

	public final void run()
	{
		this.onDone.dismiss();
		app.layout.PopupDialog.showConfirm(this.tile.getContext().getString(R.string.delete_file)+" "+this.tile.nameLabel.getText(),new Runnable()
		{
			public void run()
			{
				(new Thread(new Runnable()
				{
					public void run()
					{
						app.tasks.FileUtils.deleteRecursively(ConfirmDeleteTask.this.tile.file);
						ConfirmDeleteTask.this.tile.activity.runOnUiThread(new Runnable()
						{
							public void run()
							{
								ConfirmDeleteTask.this.tile.animate().alpha(0.0f).setDuration(300L);
								ConfirmDeleteTask.this.tile.animate().translationY(ConfirmDeleteTask.this.tile.getMeasuredHeight()).setDuration(300L).withEndAction(new Runnable()
								{
									public void run()
									{
										ConfirmDeleteTask.this.tile.adapter.files.remove(ConfirmDeleteTask.this.tile.file);
										ConfirmDeleteTask.this.tile.adapter.notifyDataSetChanged();
									}
								});
							}
						});
					}
				})).start();
			}
		},this.tile.activity.overlayLayout);
	}

	public ConfirmDeleteTask(br.marcelo.monumentbrowser.FileGridView.FileTile tile,app.layout.PopupDialog onDone)
	{
		this.tile=tile;
		this.onDone=onDone;
	}
}
