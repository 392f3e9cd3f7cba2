/*
 * Exposes methods to page JavaScript through WebView's JavascriptInterface for one browser tab.
 * They load network URLs, schedule a night-mode fade, report the desktop-fallback flag, inject
 * element-hiding CSS and save files into the FileScanner files folder. Files arrive either as a
 * Base64 data URL or as a streamed sequence. In that sequence XMNT_REQWRITE opens outputStream,
 * XMNT_REQWRITE_A or XMNT_REQWRITE_B write to it, and XMNT_REQWRITE_CLOSE closes it. outputStream
 * and pendingName are shared across these calls, so a write needs an earlier XMNT_REQWRITE.
 */
package app.tasks;

import android.app.Activity;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.URLUtil;
import android.webkit.WebView;

import app.util.FileScanner;
import br.marcelo.monumentbrowser.BrowserSettings;
import br.marcelo.monumentbrowser.BrowserTab;
import br.marcelo.monumentbrowser.MonumentWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.text.DateFormat;
import java.util.Date;

/**
 * Executes some environment-specific actions from browser page.
 */
public final class JsBridge {
   public BrowserTab browser;
   /**
    * Opened by XMNT_REQWRITE and used by the write and close calls; null until the first open.
    */
   public FileOutputStream outputStream = null;
   public String pendingName = null;

   public JsBridge(BrowserTab tab) {
      this.browser = tab;
   }

    @JavascriptInterface
    public void LoadURL(String url) {
        // Only http and https URLs are loaded; any other scheme is ignored.
        if (URLUtil.isNetworkUrl(url)) {
            browser.webView.loadUrl(url);
        }
    }

   @JavascriptInterface
   public void PushNightMode() {
      MonumentWebView bws = browser.webView;
      bws.getClass();
      // The fade-in is scheduled one second later, and only while FileScanner reports it is not
      // busy.
      if (!FileScanner.isBusy()) {
         bws.tab.activity.runDelayed(new FadeInRunnable(bws), 1000L);
      }
   }

   @JavascriptInterface
   public boolean XMNT_DESKTOP_FALLBACK() {
      return browser.forceDesktop;
   }

   @JavascriptInterface
   public void XMNT_DIRECTED_ELEMENTS() {
      // Injects a style rule hiding the elements listed for the current host.

      // runs on a background thread
      Thread thread = new Thread(new Runnable() {
         @Override
         public void run() {
            try {
               MonumentWebView tab = browser.webView;
               String domain = tab.currentHost;
               // Nothing is injected when ad block list 1 is off or when the current host is
               // itself blocked.
               if (!BrowserSettings.adBlockList1Enabled || MonumentWebView.isBlockedHost(domain))
                  return;

               // The returned text becomes the CSS selector list of the hidden rule; null means
               // the host has nothing to hide.
               String hosts = MonumentWebView.buildHeaderSummary(domain);
               if (hosts == null) {
                  return;
               }
               String script = "function XmntNativeFls() {\n" + "   var link = document.createElement('style');\n" + "   link.setAttribute('type', 'text/css');\n" + "   link.setAttribute('z-index', '100000');\n" + "   link.innerHTML = '" + hosts + " { display: none !important; }';\n" + "   document.head.appendChild(link);\n" + "}\n" + "XmntNativeFls();";

               // The script is built off the UI thread, so the tab may have closed meanwhile; the
               // UI-thread step checks the WebView again for the same reason.
               if(browser.closed){
                  return;
               }
               Activity act = browser.activity;
               act.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                     // inject blocked elements rules
                     WebView web = browser.webView;
                     if (web != null) {
                        web.evaluateJavascript(script, BrowserTab.emptyCallback);
                     }
                  }
               });
            } catch (Exception ignore) {
            }
         }
      });
      thread.start();


   }

   @JavascriptInterface
   public String XMNT_REQUEST_FNAME(String fileName) {
      // strip path traversal parts
      fileName = fileName.replace("..", "").replace("/", "");
      File folder = FileScanner.instance.getFilesFolder();
      // Only the bare name is returned, and each caller joins it to the files folder again.
      fileName = FileUtils.uniqueFile(new File(folder, fileName)).getName();
      return fileName;
   }

    @JavascriptInterface
    public void XMNT_REQWRITE(String fname) {
       pendingName = fname;
       try {
          File folder = FileScanner.instance.getFilesFolder();
          // The name goes through uniqueFile twice, once inside XMNT_REQUEST_FNAME and once here.
          // Any stream left open by an earlier sequence is closed before it is replaced.
          String outputName = XMNT_REQUEST_FNAME(pendingName);
          File output = FileUtils.uniqueFile(new File(folder, outputName));
          if (outputStream != null) {
             outputStream.close();
          }
          outputStream = new FileOutputStream(output);
       } catch (Exception e) {
          // file error
          pendingName = null;
       }
    }

    @JavascriptInterface
    public void XMNT_REQWRITE_A(int data) {
       try {
          // Writes one byte, the low 8 bits of data. Without a prior XMNT_REQWRITE the stream is
          // null, so the call throws and only clears pendingName.
          outputStream.write(data);
       } catch (Exception e) {
          e.printStackTrace();
          pendingName = null;
       }
    }

    @JavascriptInterface
    public void XMNT_REQWRITE_B(byte[] data) {
       Thread thread = new Thread(new Runnable() {
          @Override
          public void run() {
             try {
                outputStream.write(data, 0, data.length);
                // The stream is closed right after the bulk write, so the following
                // XMNT_REQWRITE_CLOSE closes an already closed stream.
                outputStream.close();
             } catch (Exception e) {
                e.printStackTrace();
                pendingName = null;
             }
          }
       });
       thread.start();
       // The page calls XMNT_REQWRITE_CLOSE right after this, so the bytes must be written first.
       try {
          thread.join();
       } catch (InterruptedException e) {
       }
    }

    @JavascriptInterface
    public void XMNT_REQWRITE_CLOSE() {
       try {
          pendingName = null;
          outputStream.close();
       } catch (Exception e) {
          e.printStackTrace();
       }
    }

   @JavascriptInterface
   public void XORS(String switches) {
      String arg = switches;
      PrintStream out = System.out;
      // Only logs the switches string to standard output; no setting is changed.
      out.println("JSCALL xset " + arg);
   }


   public final void saveBase64File(String fname, String encoded) {
      try {
         DateFormat dateFormat = DateFormat.getDateTimeInstance();
         Date tm = new Date();
         String date = dateFormat.format(tm);
         File folder = FileScanner.instance.getFilesFolder();

         fname = XMNT_REQUEST_FNAME(fname);
         File outputFile = FileUtils.uniqueFile(new File(folder, fname));
         // Malformed Base64 throws here, and the outer catch drops the whole save without any
         // report.
         byte[] content = Base64.decode(encoded, Base64.DEFAULT);
         boolean appendContent = false;

         // Append is off, so the newly chosen unique file is written from its start.
         try (FileOutputStream outputStream = new FileOutputStream(outputFile, appendContent)) {
            outputStream.write(content);

            outputStream.flush();
         }
      } catch (Exception e) {
      }
   }


   @JavascriptInterface
   public void getOBJXDL(String fname, String dataUrl) {
      try {
         // For data:image/png;base64,AAAA the part before the first comma is
         // data:image/png;base64, and the text between ':' and ';' gives image/png.
         String mime = dataUrl.substring(0, dataUrl.indexOf(","));
         mime = mime.substring(mime.indexOf(":") + 1, mime.indexOf(";"));

         // guess filename
         String path = "data://x.x.x/" + fname.replace(".", "");
         fname = URLUtil.guessFileName(path, null, mime);

         // save decoded content
         dataUrl = dataUrl.substring(dataUrl.indexOf(",")+1);
         saveBase64File(fname, dataUrl);
      } catch (Exception e) {
         // invalid uri data url
      }
   }

}
