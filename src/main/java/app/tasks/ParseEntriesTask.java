package app.tasks;

import app.model.LinkInfo;
import br.marcelo.monumentbrowser.MainActivity;

public final class ParseEntriesTask implements Runnable {
   public final String[] entries;
   public final ResultCallback listener;

   @Override
   public final void run() {
      // Walks the entries from last to first and stops as soon as the listener reports it has
      // stopped.
      for(int i = this.entries.length - 1; i > -1; --i) {
         if (this.listener.isStopped()) {
            return;
         }

         // Each entry needs at least three lines: "a\nb\nc\nd" gives title a, url b, time c; d
         // is ignored and shorter entries are skipped.
         String lines[] = entries[i].split("\n");

            if (lines.length >= 3) {
               LinkInfo info = new LinkInfo(1);
               info.title = lines[0];

               info.url = lines[1];
               info.time = lines[2];
               listener.addResult(info);
            }
      }

   }

   public ParseEntriesTask(String[] list, MainActivity.EntryCallback resultCallback) {
      this.entries = list;
      this.listener = resultCallback;
   }
}
