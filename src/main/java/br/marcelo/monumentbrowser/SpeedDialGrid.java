package br.marcelo.monumentbrowser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import java.io.File;
import java.util.ArrayList;

import app.tasks.ActionTask;

/**
 * Speed dial on the home page (R.id.speedDial). Each item is a folder holding URL, TITLE and ICON
 * files, as BrowserTab.archiveTab writes them under FileUtils.cookiesDir, shown as a PageView.
 * adapter holds the folders in its folders list (FolderTask mode 0 appends to it).
 */
public final class SpeedDialGrid extends GridView {
	public SpeedDialAdapter adapter;

	public SpeedDialGrid(Context context) {
		super(context);
	}

	public SpeedDialGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The adapter keeps the list itself, so later additions show after notifyDataSetChanged.
	 */
	public void setAdapter(ArrayList<File> folders) {
		this.adapter = new SpeedDialAdapter((MainActivity) getContext(), folders);
		setAdapter(this.adapter);
	}

	public static final class SpeedDialAdapter extends BaseAdapter {
		public final MainActivity activity;
		public ArrayList<File> folders;

		public SpeedDialAdapter(MainActivity activity, ArrayList<File> folders) {
			this.activity = activity;
			this.folders = folders;
		}

		public int getCount() {
			return folders.size();
		}

		public Object getItem(int position) {
			return folders.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * A tile is reused only for its own folder; any other folder gets a new tile, whose title,
		 * icon and click target are loaded by ActionTask 3 on a worker thread (then 5 on the UI
		 * thread).
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			File folder = folders.get(position);
			if (convertView instanceof PageView && folder.equals(((PageView) convertView).profileDir)) {
				return convertView;
			}
			PageView tile = new PageView(folder, activity);
			tile.mainFile = new File(folder, "URL");
			tile.labelFile = new File(folder, "TITLE");
			// ImageTextCard.file is the icon file; LoadThumbnailTask replaces it after an edit.
			tile.file = new File(folder, "ICON");
			tile.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			new Thread(new ActionTask(tile.mainFile, tile.labelFile, tile.file, activity, tile)).start();
			return tile;
		}
	}
}
