package br.marcelo.monumentbrowser;

public final class RemoveViewAltTask implements java.lang.Runnable
{
	public final br.marcelo.monumentbrowser.BrowserTab.TabHistory owner;
	public final br.marcelo.monumentbrowser.MonumentWebView view;

	public RemoveViewAltTask(BrowserTab.TabHistory owner,MonumentWebView view)
	{
		this.owner=owner;
		this.view=view;
	}

	/**
	 * Same body as RemoveViewTask: removes the view from the owner's frame.
	 */
	public final void run()
	{
		this.owner.frame.removeView(this.view);
	}
}
