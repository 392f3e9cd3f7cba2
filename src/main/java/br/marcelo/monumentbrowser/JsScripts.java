package br.marcelo.monumentbrowser;

/**
 * Query and unquery scripts plus the runner that injects them. JsScriptsHolder keeps one instance per
 * page feature.
 */
public final class JsScripts
{
	public String queryScript;
	public String unqueryScript;
	public Action finisher;
	public ScriptRunner runner;

	public interface Action
	{
		void perform();
	}

	public interface ScriptRunner
	{
		void execute(BrowserTab tab);
	}

	/**
	 * Both scripts are empty here, so the runner evaluates an empty string.
	 */
	public JsScripts()
	{
		BrowserTab.currentTimestamp();
		this.queryScript="";
		this.unqueryScript="";
		this.finisher=new NoopAction();
		this.runner=new ScriptQueryCallback(this);
	}

	/**
	 * If an asset read fails, that script and any read after it stay null.
	 */
	public JsScripts(MainActivity activity)
	{
		try
		{
			this.queryScript=app.tasks.FileUtils.readAsset(activity,"features/x.nightmode/query.js");
			this.unqueryScript=app.tasks.FileUtils.readAsset(activity,"features/x.nightmode/unquery.js");
		}
		catch(Exception ignored){}
		this.finisher=new NoopAction();
		this.runner=new ScriptQueryCallback(this);
	}

	/**
	 * Delegates to runner, which can be replaced to change how the scripts run.
	 */
	public final void runScripts(BrowserTab tab)
	{
		this.runner.execute(tab);
	}

	public static final class JsScriptsHolder
	{
		public static JsScripts zoomLevel;
		public static JsScripts readingMode;
		public static JsScripts forceZoom;
		public static JsScripts nightMode;
		public static JsScripts bypassAmp;
		public static JsScripts viewport;
	}

	/**
	 * While a session is set, new tabs open in theme 1 and run its scripts.
	 */
	public static final class State
	{
		public static JsScripts currentSession;
	}
}
