/*
 * Applies one browser setting picked by the integer mode given at construction, and each instance
 * applies the same setting every time it runs. Modes 0–3 and 12–22 pass swipe codes to
 * BrowserSettings, 4–11 set a user agent, 23 and 24 hide or show tabs and keep a marker file in
 * step, 25–28 pick a search engine, and every other mode sets the default engine after the switch.
 */
package app.tasks;

import br.marcelo.monumentbrowser.BrowserSettings;

import java.io.File;

public final class ActionRunnable implements Runnable {
  /**
   * Fixed at construction; it is the only input to run().
   */
  public final  int mode ;
  
  @Override
  public final void run() {
    // Every case returns, so only modes outside 0–28 (for example 29 or -1) reach the statement
    // after the switch.
    switch (this.mode) {
      case 0: 
        BrowserSettings.setAdbrSwipeRight(6);
        return;
      case 1: 
        BrowserSettings.setAdbrSwipeRight(11);
        return;
      case 2: 
        BrowserSettings.setAdbrSwipeRight(7);
        return;
      case 3: 
        BrowserSettings.setAdbrSwipeRight(8);
        return;
      case 4: 
        // Built at run time from defaultUserAgent rather than stored as a fixed string.
        BrowserSettings.setUserAgent(new StringBuilder("Mobile=").append(BrowserSettings.UserAgent.defaultUserAgent).toString());
        return;
      case 5: 
        // Each user agent value holds a label, then '=', then the agent text.
        BrowserSettings.setUserAgent("Desktop=Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/104.0.5112.102 Safari/537.36");
        return;
      case 6: 
        BrowserSettings.setUserAgent("Firefox Mobile=Mozilla/5.0 (Android 12; Mobile; rv:104.0) Gecko/104.0 Firefox/104.0");
        return;
      case 7: 
        BrowserSettings.setUserAgent("Firefox=Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:104.0) Gecko/20100101 Firefox/104.0");
        return;
      case 8: 
        BrowserSettings.setUserAgent("Edge=Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/104.0.5112.102 Safari/537.36 Edg/104.0.1293.63");
        return;
      case 9: 
        BrowserSettings.setUserAgent("IOS=Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/602.1.38 (KHTML, like Gecko) Version/66.6 Mobile/14A5297c Safari/602.1");
        return;
      case 10: 
        BrowserSettings.setUserAgent("Windows Phone=Mozilla/5.0 (Windows Phone 10.0; Android 8.1; Microsoft; Lumia 950 XL Dual SIM) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3497.100 Mobile Safari/537.36 Edge/18.17763");
        return;
      case 11: 
        BrowserSettings.setUserAgent("GSM=MOT-A1200i/R532L4_G_11.40.1AR Mozilla/4.0 (compatible; MSIE 6.0; Linux; Motorola A1200i;nnn) Profile/MIDP-2.0 Configuration/CLDC-1.1 Opera 8.00");
        return;
      case 12: 
        // Modes 19–22 pass 6, 11, 7 and 8 here, the same codes that modes 0–3 pass to
        // setAdbrSwipeRight.
        BrowserSettings.setAdbrSwipe(0);
        return;
      case 13: 
        BrowserSettings.setAdbrSwipe(13);
        return;
      case 14: 
        BrowserSettings.setAdbrSwipe(1);
        return;
      case 15: 
        BrowserSettings.setAdbrSwipe(2);
        return;
      case 16: 
        BrowserSettings.setAdbrSwipe(3);
        return;
      case 17: 
        BrowserSettings.setAdbrSwipe(4);
        return;
      case 18: 
        BrowserSettings.setAdbrSwipe(5);
        return;
      case 19: 
        BrowserSettings.setAdbrSwipe(6);
        return;
      case 20: 
        BrowserSettings.setAdbrSwipe(11);
        return;
      case 21: 
        BrowserSettings.setAdbrSwipe(7);
        return;
      case 22: 
        BrowserSettings.setAdbrSwipe(8);
        return;
      case 23: 
        // The loop body runs once because it always returns. The in-memory flag is set before the
        // file call, so it changes even when the file call throws and the exception is swallowed.
        for (;;)
        {
          try
          {
            BrowserSettings.tabsVisible = false;
            // A file named tabsv in backupRootDir marks tabs as hidden; createNewFile leaves an
            // existing file alone.
            new File(FileUtils.backupRootDir, "tabsv").createNewFile();
          }
          catch (Exception localException) {}
          return;
        }
      case 24: 
        for (;;)
        {
          try
          {
            BrowserSettings.tabsVisible = true;
            // Removing the marker records visible tabs; deleting a missing file just returns
            // false.
            new File(FileUtils.backupRootDir, "tabsv").delete();
          }
          catch (Exception localException1) {}
          return;
        }
      case 25: 
        // Engine values also take the form "label=URL", and each URL ends with its query parameter
        // and '=' so the search text can follow.
        BrowserSettings.setSearchEngine("Yandex=https://yandex.com/search/touch/?text=");
        return;
      case 26: 
        BrowserSettings.setSearchEngine("Bing=https://bing.com/search?q=");
        return;
      case 27: 
        BrowserSettings.setSearchEngine("Google=https://www.google.com/search?q=");
        return;
      case 28: 
        BrowserSettings.setSearchEngine("DuckDuckGo=https://duckduckgo.com/?q=");
        return;
      }
    BrowserSettings.setSearchEngine("Ekoru=https://www.ekoru.org/?ext=monument&q=");
  }
  
  public ActionRunnable(int mode)
  {
    this.mode = mode;
  }
}
