/*
 * Runnable that detaches a MonumentWebView from the view group held by its TabHistory's owner, so
 * the removal can be posted and run later.
 */
package br.marcelo.monumentbrowser;

public final class PageRemoveTask implements java.lang.Runnable
{
	public final br.marcelo.monumentbrowser.BrowserTab.TabHistory owner;
	public final br.marcelo.monumentbrowser.MonumentWebView view;

	public PageRemoveTask(BrowserTab.TabHistory owner,MonumentWebView view)
	{
		this.owner=owner;
		this.view=view;
	}

	public final void run()
	{
		this.owner.owner.removeView(this.view);
	}
}
