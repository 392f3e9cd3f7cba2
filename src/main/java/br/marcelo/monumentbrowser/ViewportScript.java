/*
 * Defines and calls a page function. If the MXAndroid bridge's XMNT_DESKTOP_FALLBACK returns true,
 * the viewport meta tag becomes user-scalable=yes with initial-scale 0, and errors there are
 * swallowed; XMNT_DIRECTED_ELEMENTS then runs, with its errors passed to XORS.
 */
package br.marcelo.monumentbrowser;

public final class ViewportScript implements JsScripts.ScriptRunner
{
	public final void execute(BrowserTab tab)
	{
		tab.webView.evaluateJavascript("function MXMNT_VP() { "
				+"try { "
				+"  if(MXAndroid.XMNT_DESKTOP_FALLBACK()){ "
				+"         var viewport = document.querySelector('meta[name=\"viewport\"]'); "
				+"         viewport.setAttribute('content','user-scalable=yes,initial-scale=0');  "
				+" }"
				+"} catch(x){  } "
				+"try { MXAndroid.XMNT_DIRECTED_ELEMENTS(); } catch(o){ XORS(o); } "
				+"} MXMNT_VP();",new BrowserTab.EmptyValueCallback());
	}
}
