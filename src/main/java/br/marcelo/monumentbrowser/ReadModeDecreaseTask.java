/*
 * Makes read-mode text one pixel smaller when its settings row runs, saves the new offset and
 * restyles the open page. The body size is 15 plus the shared offset and the title size is 19 plus
 * it, both in px.
 */
package br.marcelo.monumentbrowser;

import java.io.File;

import app.layout.RunnableWrapper;
import app.layout.SettingsRow;
import app.layout.StyledTextView;
import app.tasks.FileUtils;

public final class ReadModeDecreaseTask extends RunnableWrapper {
   public final BrowserTab page;
   public final MainActivity.FontSizeState fontSize;
   public final StyledTextView sizeLabel;

   public ReadModeDecreaseTask(BrowserTab page, SettingsRow row, MainActivity.FontSizeState fontSize, StyledTextView sizeLabel) {
      super(row);
      this.page = page;
      this.fontSize = fontSize;
      this.sizeLabel = sizeLabel;
   }

   @Override
   public final void run() {
      // Stops at a 5px body, which is offset -10. The offset is written to .readmode_psize before
      // the label and the page are updated.
      int offset = this.fontSize.sizeOffset - 1;
      if (offset + 15 < 5) {
         return;
      }

      this.fontSize.sizeOffset = offset;
      StringBuilder builder = new StringBuilder();
      builder.append("");
      builder.append(offset);
      FileUtils.writeFile(new File(FileUtils.backupRootDir, ".readmode_psize"), builder.toString());
      builder = new StringBuilder();
      builder.append(this.fontSize.sizeOffset + 15);
      builder.append("px");
      String bodySize = builder.toString();
      builder = new StringBuilder();
      builder.append("");
      builder.append(this.fontSize.sizeOffset + 19);
      builder.append("px");
      String titleSize = builder.toString();
      this.sizeLabel.setText(bodySize);
      builder = new StringBuilder();
      builder.append("function nPs(){");
      builder.append(" document.getElementById('rmainc').style.fontSize='");
      builder.append(bodySize);
      builder.append("';");
      builder.append(" document.getElementById('ntitle').style.fontSize='");
      builder.append(titleSize);
      builder.append("';");
      builder.append(" return ''; } nPs();");
      String script = builder.toString();
      // The script needs the page elements rmainc and ntitle. It is skipped when the tab has no
      // WebView. Example: offset 0 becomes -1, which gives a 14px body and an 18px title.
      if (page.webView != null) {
         page.webView.evaluateJavascript(script, BrowserTab.emptyCallback);
      }

   }
}
