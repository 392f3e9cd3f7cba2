package br.marcelo.monumentbrowser;

import android.webkit.ValueCallback;

/**
 * Discards the script result, for evaluateJavascript calls whose return value is not needed.
 */
public final class NoopValueCallback implements ValueCallback<String>
{
	public NoopValueCallback()
	{
	}

	public void onReceiveValue(String value)
	{
	}
}
