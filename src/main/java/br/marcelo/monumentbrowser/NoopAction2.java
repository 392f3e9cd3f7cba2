package br.marcelo.monumentbrowser;

public final class NoopAction2 implements br.marcelo.monumentbrowser.JsScripts.Action
{
	/**
	 * Does nothing, like NoopAction.
	 */
	public final void perform()
	{
	}
}
