package app.tasks;

import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.marcelo.monumentbrowser.BrowserTab;
import g1.a_2;

/**
 * Holds the views of a tab's find bar. Its public fields are filled elsewhere.
 */
public final class FindBarViews {
   public TextView next;
   public TextView prev;
   public TextView stats;
   public BrowserTab tab;
   public RelativeLayout toolbar;
   public EditText urlBox;

   /**
    * Each getter passes the field's label to a_2.f when the field is still null, then returns the
    * field. The urlBox getter uses the label "URLBox".
    */
   public final TextView getNext() {
      TextView next = this.next;
      if (next == null) {
         a_2.f("next");
      }

      return next;
   }

   public final TextView getPrev() {
      TextView prev = this.prev;
      if (prev == null) {
         a_2.f("prev");
      }

      return prev;
   }

   public final TextView getStats() {
      TextView stats = this.stats;
      if (stats == null) {
         a_2.f("stats");
      }

      return stats;
   }

   public final BrowserTab getTab() {
      BrowserTab tab = this.tab;
      if (tab == null) {
         a_2.f("tab");
      }

      return tab;
   }

   public final RelativeLayout getToolbar() {
      RelativeLayout toolbar = this.toolbar;
      if (toolbar == null) {
         a_2.f("toolbar");
      }

      return toolbar;
   }

   public final EditText getUrlBox() {
      EditText urlBox = this.urlBox;
      if (urlBox == null) {
         a_2.f("URLBox");
      }

      return urlBox;
   }
}
