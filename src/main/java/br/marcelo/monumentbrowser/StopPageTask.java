package br.marcelo.monumentbrowser;

public final class StopPageTask implements java.lang.Runnable
{
	public final MonumentWebView view;

	public StopPageTask(MonumentWebView view)
	{
		this.view=view;
	}

	public final void run()
	{
		// Loading is stopped before destroy. The view must not be used after this.
		this.view.stopLoading();
		this.view.destroy();
	}
}
