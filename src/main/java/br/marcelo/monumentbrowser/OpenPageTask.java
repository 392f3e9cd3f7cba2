package br.marcelo.monumentbrowser;

public final class OpenPageTask implements java.lang.Runnable
{
	public final PageView page;
	public final app.layout.PopupDialog onDone;

	public final void run()
	{
		// The page's context must be the MainActivity, or this cast throws. The page opens in the
		// current tab, or in a new one when the home page shows no tab.
		br.marcelo.monumentbrowser.BrowserTab tab=((br.marcelo.monumentbrowser.MainActivity)this.page.getContext()).currentTab();
		// A "desktop" file in the profile folder switches the tab to a desktop user agent. Without
		// it the agent is left as it was.
		if(new java.io.File(this.page.profileDir,"desktop").exists())
		{
			tab.webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/104.0.5112.102 Safari/537.36");
		}
		// mainFile holds the URL, as written by LoadThumbnailTask.
		tab.navigate(app.tasks.FileUtils.readFile(this.page.mainFile));
		tab.showAsCard(Boolean.TRUE);
		this.onDone.dismiss();
	}

	public OpenPageTask(PageView page,app.layout.PopupDialog onDone)
	{
		this.page=page;
		this.onDone=onDone;
	}
}
