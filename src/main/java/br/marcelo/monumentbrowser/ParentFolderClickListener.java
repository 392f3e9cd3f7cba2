/*
 * Opens the folder held by a '...' row: it lists that folder on a background thread, then swaps
 * the new list into the adapter on the UI thread. Unless the folder is iconsDir, its parent is put
 * first and parentDir is set, so that row is rebuilt as the next '...'.
 */
package br.marcelo.monumentbrowser;

import android.view.View;

import java.util.ArrayList;

import app.util.FileScanner;
import app.tasks.FileUtils;

public final class ParentFolderClickListener implements View.OnClickListener
{
	public final FileGridView.FileTile tile;

	public ParentFolderClickListener(FileGridView.FileTile view)
	{
		this.tile=view;
	}

	public void onClick(View v)
	{
		(new Thread(new Runnable()
		{
			public void run()
			{
				final ArrayList files=FileScanner.listFiles(ParentFolderClickListener.this.tile.file);
				if(!ParentFolderClickListener.this.tile.file.getPath().equals(FileUtils.iconsDir.getPath()))
				{
					files.add(0,ParentFolderClickListener.this.tile.file.getParentFile());
					ParentFolderClickListener.this.tile.grid.parentDir=ParentFolderClickListener.this.tile.file;
				}
				else
				{
					ParentFolderClickListener.this.tile.grid.parentDir=null;
				}
				// parentDir is set before the swap is posted, so the tiles that
				// notifyDataSetChanged builds see its new value.
				ParentFolderClickListener.this.tile.activity.runOnUiThread(new Runnable()
				{
					public void run()
					{
						ParentFolderClickListener.this.tile.adapter.files=files;
						ParentFolderClickListener.this.tile.adapter.notifyDataSetChanged();
					}
				});
			}
		})).start();
	}
}
