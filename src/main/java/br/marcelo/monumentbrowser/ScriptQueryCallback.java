/*
 * Runs the owning JsScripts' query script in a tab's WebView and calls its finisher once the
 * result arrives; the result value is ignored, and any exceptions the finisher throws are
 * swallowed.
 */
package br.marcelo.monumentbrowser;

public final class ScriptQueryCallback implements br.marcelo.monumentbrowser.JsScripts.ScriptRunner
{
	public final JsScripts script;

	public ScriptQueryCallback(JsScripts script)
	{
		this.script=script;
	}

	public final void execute(br.marcelo.monumentbrowser.BrowserTab tab)
	{
		tab.webView.evaluateJavascript(this.script.queryScript,new android.webkit.ValueCallback<String>()
		{
			public final void onReceiveValue(String value)
			{
				try
				{
					ScriptQueryCallback.this.script.finisher.perform();
				}
				catch(Exception ignored){}
			}
		});
	}
}
