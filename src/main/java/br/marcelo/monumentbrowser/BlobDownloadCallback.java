/*
 * Turns a file name delivered to a WebView callback into a script, injected into the owning tab's
 * page, that fetches fileUrl as a blob, reads it into bytes and hands the name and the bytes to
 * the page's MXAndroid bridge. The URL and the name both pass through escapeJsString before they
 * go into single-quoted script literals, so neither can end the literal early.
 */
package br.marcelo.monumentbrowser;

import android.webkit.ValueCallback;

public final class BlobDownloadCallback implements ValueCallback<String> {
   public final BrowserTab owner;
   public final String fileUrl;

   public BlobDownloadCallback(BrowserTab owner, String fileUrl) {
      this.owner = owner;
      this.fileUrl = fileUrl;
   }

   /**
    * Builds the whole script as one string and runs it without waiting for a result. The bridge
    * calls are made in a fixed order: request a name, open the write, send the bytes, then close.
    * The page calls none of them unless the response status is 200.
    */
   @Override
   public final void onReceiveValue(String fileName) {
      StringBuilder script = new StringBuilder();
      script.append("var xhr = new XMLHttpRequest();");
      script.append("xhr.open('GET','");
      script.append(escapeJsString(this.fileUrl));
      script.append("', true);");

      script.append("xhr.responseType = 'blob';");
      script.append("xhr.onload = function(e) {" );
      script.append("    if (this.status == 200) {" );
      script.append("        var blobPdf = this.response;");
      script.append("        var reader = new FileReader();");
      script.append("        reader.readAsArrayBuffer(blobPdf);" );
      script.append("        reader.onloadend = function() {" );
      script.append("              MXAndroid.XORS('FILE STARTED');" );
      script.append("              MXAndroid.XORS('FILE data STARTED');" );
      script.append("            var fname = MXAndroid.XMNT_REQUEST_FNAME('");
      script.append(escapeJsString(fileName));
      script.append("');" );
      script.append("              MXAndroid.XORS('FILE'+fname+'STARTED');" );
      script.append("            MXAndroid.XMNT_REQWRITE(fname);");
      script.append("             MXAndroid.XORS('FILE REQWRITE STARTED');" );
      script.append("          var byteArray = new Uint8Array(reader.result);" );
      script.append("          var arr = new Uint8Array(byteArray.length);" );
      script.append("          for(var i = 0; i < byteArray.length; i++) arr[i] = byteArray[i];" );
      script.append("            MXAndroid.XMNT_REQWRITE_B(arr);");
      script.append("             var fname = MXAndroid.XMNT_REQWRITE_CLOSE();" );
      script.append("        }" );
      script.append("    }" );
      script.append("};" );
      script.append("xhr.send();");
      this.owner.webView.evaluateJavascript(script.toString(), new BrowserTab.EmptyValueCallback());
   }

   private static String escapeJsString(String value) {
      String text = String.valueOf(value);
      StringBuilder out = new StringBuilder(text.length() + 16);
      for (int i = 0; i < text.length(); ++i) {
         char c = text.charAt(i);
         if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c < 0x20 || c == '\u2028' || c == '\u2029' || c == 0x7f) {
            out.append(String.format("\\u%04x", (int) c));
         } else {
            out.append(c);
         }
      }
      return out.toString();
   }
}
