/*
 * Fills one of the activity's grids with a list, for code that needs a Runnable, for example to
 * post to the UI thread. Mode 0 targets fileGrid; any other mode targets speedDial and applies the
 * activity's column width first.
 */
package app.tasks;

import android.widget.GridView;

import kotlin.jvm.internal.Intrinsics;

import br.marcelo.monumentbrowser.FileGridView;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.SpeedDialGrid;

import java.util.ArrayList;

public final class AdapterUpdateTask implements Runnable {
	public final ArrayList items;
	/**
	 * 0 selects fileGrid; any other value selects speedDial.
	 */
	public final int mode;
	public final MainActivity activity;
	
  
  public AdapterUpdateTask(MainActivity activity,
  	                                   ArrayList items,
  	                                   int mode) {
  	this.mode = mode;
  	this.activity = activity;
  	this.items = items;
  }
	
	@Override
	public final void run() {
		switch(mode) {
			case 0: {
				MainActivity activity = this.activity;
				ArrayList files = this.items;
				
				// Fails at once if the activity or the list is null, before any view is touched.
				Intrinsics.checkNotNullParameter(activity, "this$0");
				Intrinsics.checkNotNullParameter(files, "$files");
				
				FileGridView gridView = activity.fileGrid;
				Intrinsics.checkNotNull(gridView);
				// Mode 0 fills the file grid; any other mode fills speedDial.
				gridView.setAdapter(files);
			}
			break;
			
			default: {
				MainActivity activity = this.activity;
				ArrayList files = this.items;
				
				Intrinsics.checkNotNullParameter(activity, "this$0");
				Intrinsics.checkNotNullParameter(files, "$xfiles");
				
				GridView grid = activity.speedDial;
				Intrinsics.checkNotNull(grid);
				// The width is set before the adapter so the new items are laid out with the
				// current columnWidth.
				grid.setColumnWidth(activity.columnWidth);
				SpeedDialGrid layout = activity.speedDial;
				Intrinsics.checkNotNull(layout);
				layout.setAdapter(files);
			}
			break;
		}
	}
}
