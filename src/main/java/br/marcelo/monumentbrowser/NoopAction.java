package br.marcelo.monumentbrowser;

/**
 * Finisher that does nothing. It is the default set by JsScripts.
 */
public final class NoopAction implements br.marcelo.monumentbrowser.JsScripts.Action
{
	public final void perform()
	{
	}
}
