/*
 * Runnable that closes its tab and swallows any exception, so that a failing close does not throw
 * on the UI thread, where TabPauser posts it.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserTab;

public final class StopTab implements Runnable
{
    public final BrowserTab tab;

    public StopTab(final BrowserTab tab)
    {
        this.tab = tab;
    }

    @Override
    public final void run()
    {
        try
        {
            tab.close();
        } catch (Exception ex)
        {}
    }
}
