package br.marcelo.monumentbrowser;

/**
 * Finisher that does nothing. It is the default set by NightModeScripts.
 */
public final class NoopAction implements br.marcelo.monumentbrowser.NightModeScripts.Action
{
	public final void perform()
	{
	}
}
