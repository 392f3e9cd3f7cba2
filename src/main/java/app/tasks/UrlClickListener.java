/*
 * Starts a background MediaLinkTask with the stored page, resource and media URLs when a view is
 * clicked, so the click returns at once.
 */
package app.tasks;

import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import br.marcelo.monumentbrowser.MainActivity;

public final class UrlClickListener implements View.OnClickListener {
	public final String resUrl, pageUrl, name, mediaUrl;
	/**
	 * Handed to MediaLinkTask; it is required non-null.
	 */
	public final Runnable HLSNotFound;
	public final MainActivity activity;

	public UrlClickListener(final String xresUrl,
	                        final String pageUrl,
	                        final String mediaUrl,
	                        final MainActivity activity,
	                        final Runnable HLSNotFound,
		                    final String name)
		{
		this.resUrl = xresUrl;
		this.pageUrl = pageUrl;
		this.mediaUrl = mediaUrl;
		this.activity = activity;
		this.HLSNotFound = HLSNotFound;
		this.name = name;
	}
	
	@Override
	public final void onClick(View view) {
		String xresUrl = this.resUrl;
		String pageUrl = this.pageUrl;
		String mediaUrl = this.mediaUrl;
		MainActivity activity = this.activity;
		Runnable HLSNotFound = this.HLSNotFound;
		String name = this.name;
		// mediaUrl alone is not checked, so it may be null when passed on.
		Intrinsics.checkNotNullParameter(xresUrl, "$xresUrl");
		Intrinsics.checkNotNullParameter(pageUrl, "$pageUrl");
		Intrinsics.checkNotNullParameter(activity, "this$0");
		Intrinsics.checkNotNullParameter(HLSNotFound, "$HLSNotFound");
		Intrinsics.checkNotNullParameter(name, "$name");
		
		// No reference to the thread is kept, so nothing here waits for it or stops it.
		Thread thread = new Thread(new MediaLinkTask(
			xresUrl,
			pageUrl,
			mediaUrl,
			activity,
			HLSNotFound,
			name
		));
		thread.start();
		
	}
}
