package br.marcelo.monumentbrowser;

public final class WebViewDisposer implements java.lang.Runnable
{
	public final MonumentWebView view;

	public WebViewDisposer(MonumentWebView view)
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
