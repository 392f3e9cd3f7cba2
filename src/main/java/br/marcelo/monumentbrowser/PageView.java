/*
 * Card for one saved page whose directory is profileDir; LoadThumbnailTask writes the page's URL
 * into mainFile and its title into labelFile. A long press goes to TabLongClickListener, and
 * onTouchEvent records where each press began while returning true so the gesture keeps arriving.
 */
package br.marcelo.monumentbrowser;

import android.view.MotionEvent;

import java.io.File;

import app.tasks.TabLongClickListener;

public final class PageView extends app.layout.ImageTextCard
{
	public static final int NO_FLAGS=0;

	public File mainFile;
	public File labelFile;
	public boolean loaded=false;
	public File profileDir;
	public float downX=0.0f;
	public float downY=0.0f;

	public PageView(File file,MainActivity activity)
	{
		super(activity);
		this.profileDir=file;
		setOnLongClickListener(new TabLongClickListener(this));
	}

	public final boolean onTouchEvent(android.view.MotionEvent event)
	{
		super.onTouchEvent(event);
		if(event.getActionMasked()==MotionEvent.ACTION_DOWN)
		{
			PageView.this.downX=event.getX();
			PageView.this.downY=event.getY();
		}
		return true;
	}
}
