/*
 * Single-column grid that shows a folder's contents as FileTile rows and lets the user reorder or
 * move them by dragging. FileAdapter builds a fresh FileTile for each position from a files list
 * it shares with the grid. Tiles keep references to the grid, adapter and activity, so their
 * listeners can edit that list and call notifyDataSetChanged. onDragEvent scrolls near the edges,
 * highlights the row under the pointer and, on drop, either restamps modification times to store a
 * new order or renames the file into a folder. TileDragShadow draws a supplied bitmap as the drag
 * shadow.
 */
package br.marcelo.monumentbrowser;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

public final class FileGridView extends android.widget.GridView
{
	public br.marcelo.monumentbrowser.MainActivity activity;
	/**
	 * Set only by setAdapter(List); onDragEvent and every tile read its files list, so it must
	 * exist before the grid is shown or dragged over.
	 */
	public br.marcelo.monumentbrowser.FileGridView.FileAdapter adapter;
	/**
	 * One params object per kind is shared by every tile's name label, icon and action glyph, so a
	 * change to one object changes all rows.
	 */
	public android.widget.LinearLayout.LayoutParams labelParams;
	public android.widget.LinearLayout.LayoutParams iconParams;
	/**
	 * Tile being dragged: ACTION_DROP takes its file as the source, and ACTION_DRAG_ENDED makes it
	 * visible again.
	 */
	public br.marcelo.monumentbrowser.FileGridView.FileTile dragTile;
	public android.widget.LinearLayout.LayoutParams actionParams;
	/**
	 * Counted in list positions, not pixels, since smoothScrollByOffset scrolls by rows; the
	 * negative value scrolls up.
	 */
	public int scrollStep=3;
	public int scrollStepUp=-3;
	/**
	 * Directory the current listing is inside, or null at the root; while it is set, the row at
	 * index 0 is the '...' entry that goes up.
	 */
	public java.io.File parentDir=null;
	/**
	 * Last row tinted during a drag; its normal background is restored before the next row is
	 * chosen.
	 */
	public br.marcelo.monumentbrowser.FileGridView.FileTile hoverTile=null;

	public FileGridView(Context context)
	{
		super(context);
		// The cast means the grid can only be built with a MainActivity as its context.
		this.activity=(br.marcelo.monumentbrowser.MainActivity)context;
		this.setNestedScrollingEnabled(true);
		int itemWidth=this.activity.getListWidth();
		this.setColumnWidth(itemWidth);
		this.setNumColumns(1);
		int iconSize=app.layout.Dimens.scaleByDensity(40);
		// The label gets what the icon and action glyph leave; for example, with itemWidth 1080
		// and scaleByDensity(110) giving 330, labelWidth is 750.
		int labelWidth=itemWidth-app.layout.Dimens.scaleByDensity(110);
		this.iconParams=new android.widget.LinearLayout.LayoutParams(iconSize,iconSize);
		this.actionParams=new android.widget.LinearLayout.LayoutParams(iconSize,iconSize);
		// -2 is LayoutParams.WRAP_CONTENT, so the label's height follows its text.
		this.labelParams=new android.widget.LinearLayout.LayoutParams(labelWidth,-2);
		labelParams.setMargins(app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace);
		this.iconParams.setMargins(app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace);
		this.actionParams.setMargins(app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace,app.layout.Dimens.smallSpace);
	}

	public final boolean onDragEvent(DragEvent event)
	{
		try
		{
			// Handled actions return true so the grid keeps receiving the drag; an exception that
			// escapes a case lands in the outer catch, and the event then goes to the framework's
			// default handling.
			switch(event.getAction())
			{
				case DragEvent.ACTION_DRAG_ENDED:
				{
					// Rebuilding the rows also drops any hover tint, since getView makes new tiles
					// with the default background.
					this.dragTile.setVisibility(View.VISIBLE);
					this.adapter.notifyDataSetChanged();
					return true;
				}
				case DragEvent.ACTION_DRAG_ENTERED:
				{
					return true;
				}
				case DragEvent.ACTION_DRAG_EXITED:
				{
					return true;
				}
				case DragEvent.ACTION_DRAG_LOCATION:
				{
					int gridHeight=getMeasuredHeight();
					// The scroll zones are the outer fifth at each end: with gridHeight 1000,
					// lowerBound is 800 and upperBound 200, so y above 800 scrolls down and y
					// below 200 scrolls up.
					double threshold=gridHeight*0.8;
					try
					{
						int lowerBound=(int)threshold;
						int upperBound=gridHeight-lowerBound;
						int touchY=(int)event.getY();
						if(touchY>lowerBound)
						{
							this.smoothScrollByOffset(this.scrollStep);
						}
						else
						{
							if(touchY<upperBound)
							{
								this.smoothScrollByOffset(this.scrollStepUp);
							}
						}
						if(this.hoverTile!=null)
						{
							this.hoverTile.setBackgroundResource(R.drawable.pressed_effect_cyan);
						}
						int position=this.pointToPosition((int)event.getX(),(int)event.getY());
						// -1 is AdapterView.INVALID_POSITION: the pointer is over no row, so
						// nothing new is tinted.
						if(position==-1)
						{
							return true;
						}
						File file=this.adapter.files.get(position);
						int count=this.getChildCount();
						int i=0;
						// Rows are matched by file rather than by index, because getChildAt counts
						// only the laid-out rows while position counts the whole list; each child
						// is cast to FileTile.
						while(i<count)
						{
							android.view.View child=this.getChildAt(i);
							br.marcelo.monumentbrowser.FileGridView.FileTile tile=(br.marcelo.monumentbrowser.FileGridView.FileTile)child;
							if(tile.file.equals(file))
							{
								this.hoverTile=tile;
								// Translucent tint, alpha 0x30, marking the row under the pointer.
								this.hoverTile.setBackgroundColor(0x300AC7CE);
							}
							++i;
						}
						return true;
					}
					catch(Exception x)
					{
						x.printStackTrace();
						return true;
					}
				}
				case DragEvent.ACTION_DROP:
				{
					// A drop over no row gives -1, so get throws before anything is removed, and
					// the outer catch passes the event to super.
					int position=this.pointToPosition((int)event.getX(),(int)event.getY());
					File target=this.adapter.files.get(position);
					File src=this.dragTile.file;
					// The source's old index is kept so the source can be put back when it is
					// neither reordered nor moved.
					int from=this.adapter.files.indexOf(src);
					this.adapter.files.remove(src);
					if(target.isFile())
					{
						// A folder is not reordered among the files: it goes back to its place.
						if(src.isDirectory())
						{
							this.adapter.files.add(from,src);
							return true;
						}
						// The source is inserted at the target's index, then every file is
						// restamped from the end, each one second older than the next. With three
						// files and now T, they get T-3000, T-2000 and T-1000, so ascending
						// modification time matches this list order.
						this.adapter.files.add(position,src);
						long timestamp=(new java.util.Date()).getTime();
						int i=this.adapter.files.size()-1;
						while(i>=0)
						{
							java.io.File file=this.adapter.files.get(i);
							timestamp=timestamp-1000;
							file.setLastModified(timestamp);
							--i;
						}
						return true;
					}
					if(target.isDirectory())
					{
						// Moves the dragged file into the target folder under the same name. If the
						// move fails, it stays in the list where it was.
						java.io.File dst=new java.io.File(target,src.getName());
						if(!src.renameTo(dst))
						{
							this.adapter.files.add(from,src);
						}
						return true;
					}
					return true;
				}
				case DragEvent.ACTION_DRAG_STARTED:
				{
					return true;
				}
			}
		}
		catch(Exception ignored){}
		return super.onDragEvent(event);
	}

	/**
	 * The list is handed to a new FileAdapter as is, not copied, and the adapter goes to
	 * GridView's own setAdapter overload; later edits to the list show after notifyDataSetChanged.
	 */
	public void setAdapter(List<File> fileList)
	{
		this.adapter=new FileAdapter(activity,this,fileList);
		this.setAdapter(this.adapter);
	}

	/**
	 * One row: an icon glyph, a single-line name and, except on the '...' row, an action glyph
	 * whose long press goes to ActionLongClickListener.
	 */
	public final class FileTile extends android.widget.LinearLayout
	{
		public br.marcelo.monumentbrowser.MainActivity activity;
		public br.marcelo.monumentbrowser.FileGridView.FileAdapter adapter;
		/**
		 * The entry this row stands for; on the '...' row it is the directory to go up to.
		 */
		public java.io.File file;
		public app.layout.StyledTextView actionLabel;
		public app.layout.StyledTextView iconLabel;
		/**
		 * Second line of a link file, also passed to ImageLoadTask.
		 */
		public String description;
		public android.widget.ImageView icon;
		public app.layout.StyledTextView nameLabel;
		/**
		 * Where the last press began, in tile coordinates, updated on each ACTION_DOWN.
		 */
		public float downX=0f;
		public float downY=0f;
		// the grid that holds this tile, for listeners outside this class
		public final FileGridView grid=FileGridView.this;

		public FileTile(MainActivity activity,br.marcelo.monumentbrowser.FileGridView.FileAdapter adapter,File file,int index)
		{
			super(activity);
			this.activity=activity;
			this.adapter=adapter;
			this.file=file;
			this.setGravity(Gravity.CENTER_VERTICAL);
			int padding=app.layout.Dimens.mediumSpace;
			this.setPadding(padding,padding,padding,padding);
			this.setBackgroundResource(R.drawable.pressed_effect_cyan);
			// Fixed height of dpToPxInt(50); the width comes from the activity's tileWidth.
			this.setLayoutParams(new AbsListView.LayoutParams(activity.tileWidth,app.layout.Dimens.dpToPxInt(50)));
			this.nameLabel=new app.layout.StyledTextView(activity,app.tasks.StatusBarTheme.statusColors[app.tasks.StatusBarTheme.themeIndex][2]);
			this.nameLabel.setLayoutParams(FileGridView.this.labelParams);
			this.nameLabel.setMaxLines(1);
			this.nameLabel.setEllipsize(TextUtils.TruncateAt.END);
			// The first row of a listing below the root is the way up: it shows a folder glyph and
			// '...' instead of a name, and gets no long-click listener or action glyph.
			if(index==0&&FileGridView.this.parentDir!=null)
			{
				this.iconLabel=new app.layout.StyledTextView(activity);
				this.iconLabel.setAlpha(0.6f);
				this.iconLabel.setTextSize(22.0f);
				this.iconLabel.setText("\ue2c7");
				this.iconLabel.setTextColor(-16070706);
				this.iconLabel.setGravity(Gravity.CENTER);
				this.iconLabel.setTypeface(app.layout.Dimens.iconTypeface);
				this.iconLabel.setLayoutParams(FileGridView.this.iconParams);
				app.layout.Dimens.elevation.applyElevation(this.iconLabel,10.0f);
				this.addView(this.iconLabel);
				this.nameLabel.setText("...");
				this.setOnClickListener(new ParentFolderClickListener(this));
			}
			else
			{
				// Folders open on click and have their own long-click menu.
				if(this.file.isDirectory())
				{
					this.iconLabel=new app.layout.StyledTextView(activity);
					this.iconLabel.setAlpha(0.6f);
					this.iconLabel.setTextSize(22.0f);
					this.iconLabel.setText("\ue2c7");
					this.iconLabel.setTextColor(-16070706);
					this.iconLabel.setGravity(Gravity.CENTER);
					this.iconLabel.setTypeface(app.layout.Dimens.iconTypeface);
					this.iconLabel.setLayoutParams(FileGridView.this.iconParams);
					app.layout.Dimens.elevation.applyElevation(this.iconLabel,10.0f);
					this.addView(this.iconLabel);
					this.nameLabel.setText(this.file.getName());
					this.setOnClickListener(new FolderClickListener(this));
					this.setOnLongClickListener(new br.marcelo.monumentbrowser.FolderTileLongClickListener(this));
				}
				else
				{
					// Any other file is read as a link: the first line is the shown title and the
					// second is the description, which ImageLoadTask gets on its own thread. If
					// opening or reading throws, no icon, title or click listeners are set.
					if(this.file.isFile())
					{
						try
						{
							FileInputStream fis=new FileInputStream(this.file);
							InputStreamReader isr=new InputStreamReader(fis);
							BufferedReader br=new BufferedReader(isr);
							String title=br.readLine();
							String desc=br.readLine();
							this.iconLabel=new app.layout.StyledTextView(activity);
							this.iconLabel.setText("\ue867");
							this.iconLabel.setTextSize(22.0f);
							this.iconLabel.setTextColor(-16070706);
							this.iconLabel.setTypeface(app.layout.Dimens.iconTypeface);
							this.iconLabel.setGravity(Gravity.CENTER);
							this.iconLabel.setLayoutParams(FileGridView.this.iconParams);
							app.layout.Dimens.elevation.applyElevation(this.iconLabel,10.0f);
							this.addView(this.iconLabel);
							(new Thread(new br.marcelo.monumentbrowser.ImageLoadTask(this,desc))).start();
							this.nameLabel.setText(title);
							this.description=desc;
							this.setOnClickListener(new br.marcelo.monumentbrowser.ItemClickListener(this));
							this.setOnLongClickListener(new br.marcelo.monumentbrowser.LinkTileLongClickListener(this));
							br.close();
							isr.close();
							fis.close();
						}
						catch(Exception x)
						{
							x.printStackTrace();
						}
					}
				}
				// Added after the name, so the action glyph sits at the row's end; a row that is
				// neither folder nor file still gets one.
				this.actionLabel=new app.layout.StyledTextView(activity);
				this.actionLabel.setAlpha(0.6f);
				this.actionLabel.setTextSize(20.0f);
				this.actionLabel.setText("\ue5d7");
				this.actionLabel.setGravity(Gravity.CENTER);
				this.actionLabel.setTypeface(app.layout.Dimens.iconTypeface);
				this.actionLabel.setLayoutParams(FileGridView.this.actionParams);
				this.actionLabel.setOnLongClickListener(new br.marcelo.monumentbrowser.ActionLongClickListener(this));
			}
			this.addView(this.nameLabel);
			if(this.actionLabel!=null)
			{
				this.addView(this.actionLabel);
			}
		}

		public final boolean onTouchEvent(MotionEvent event)
		{
			// The framework handler runs first so clicks and long-clicks still fire; returning
			// true keeps the rest of the gesture coming to this tile.
			super.onTouchEvent(event);
			if(event.getActionMasked()==MotionEvent.ACTION_DOWN)
			{
				FileTile.this.downX=event.getX();
				FileTile.this.downY=event.getY();
			}
			return true;
		}
	}

	/**
	 * getItem and getItemId return placeholders, so positions and the files list are the only
	 * meaningful data.
	 */
	public final class FileAdapter extends android.widget.BaseAdapter
	{
		public br.marcelo.monumentbrowser.MainActivity activity;
		public List<File> files;

		public FileAdapter(MainActivity activity,br.marcelo.monumentbrowser.FileGridView grid,List<File> fileList)
		{
			this.activity=activity;
			this.files=fileList;
		}

		public final int getCount()
		{
			return this.files.size();
		}

		public final Object getItem(int index)
		{
			return null;
		}

		public final long getItemId(int index)
		{
			return 0L;
		}

		public final View getView(int index,View convertView,ViewGroup parent)
		{
			// convertView is ignored and a new tile is built on every call, so a tile's whole
			// setup runs again on each scroll or refresh, including the file read and image-load
			// thread of a link row.
			br.marcelo.monumentbrowser.FileGridView.FileTile tile=FileGridView.this.new FileTile(activity,FileGridView.this.adapter,this.files.get(index),index);
			return tile;
		}
	}

	/**
	 * Drag shadow drawn from a supplied bitmap, stretched to the size of the tile it was built
	 * from.
	 */
	public static final class TileDragShadow extends android.view.View.DragShadowBuilder
	{
		public Drawable drawable;

		public TileDragShadow(FileTile tile,BitmapDrawable drawable)
		{
			super(tile);
			this.drawable=drawable;
		}

		public final void onDrawShadow(Canvas canvas)
		{
			this.drawable.draw(canvas);
		}

		public final void onProvideShadowMetrics(Point dimensions,Point touchPoint)
		{
			int width=this.getView().getWidth();
			int height=this.getView().getHeight();
			this.drawable.setBounds(0,0,width,height);
			dimensions.set(width,height);
			// The touch point is the shadow's bottom-right corner, so the shadow sits above and
			// left of the finger.
			touchPoint.set(width,height);
		}
	}
}
