package br.marcelo.monumentbrowser;

public final class PageHideTask implements java.lang.Runnable
{
	public final br.marcelo.monumentbrowser.BrowserTab.TabHistory owner;
	public final br.marcelo.monumentbrowser.MonumentWebView view;

	public PageHideTask(BrowserTab.TabHistory owner,MonumentWebView view)
	{
		this.owner=owner;
		this.view=view;
	}

	/**
	 * Same body as PageRemoveTask: removes the view from the owner's frame.
	 */
	public final void run()
	{
		this.owner.owner.removeView(this.view);
	}
}
