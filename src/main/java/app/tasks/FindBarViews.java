/*
 * Holds the views of one find-in-page bar for a BrowserTab: the bar's toolbar, its text field, and
 * its previous, next and stats labels. The fields are public and are filled after construction.
 * Each getter throws UninitializedPropertyAccessException if its field is read before it is set,
 * so FindTextWatcher and FindBarCleanupTask fail with a named field rather than with a bare
 * NullPointerException.
 */
package app.tasks;

import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.marcelo.monumentbrowser.BrowserTab;
import kotlin.jvm.internal.Intrinsics;

public final class FindBarViews {
   public TextView next;
   public TextView prev;
   public TextView stats;
   /**
    * The tab whose WebView is searched and whose toolbarView hosts the bar.
    */
   public BrowserTab tab;
   /**
    * The parent of the other bar views. FindBarCleanupTask removes them from it before it detaches
    * the toolbar from the tab.
    */
   public RelativeLayout toolbar;
   /**
    * The text field whose contents FindTextWatcher passes to findAllAsync.
    */
   public EditText urlBox;

   /**
    * A getter throws UninitializedPropertyAccessException with the field's label while the field is
    * null, and otherwise returns it. The urlBox getter uses the label "URLBox".
    */
   public final TextView getNext() {
      TextView next = this.next;
      if (next == null) {
         Intrinsics.throwUninitializedPropertyAccessException("next");
      }

      return next;
   }

   public final TextView getPrev() {
      TextView prev = this.prev;
      if (prev == null) {
         Intrinsics.throwUninitializedPropertyAccessException("prev");
      }

      return prev;
   }

   public final TextView getStats() {
      TextView stats = this.stats;
      if (stats == null) {
         Intrinsics.throwUninitializedPropertyAccessException("stats");
      }

      return stats;
   }

   public final BrowserTab getTab() {
      BrowserTab tab = this.tab;
      if (tab == null) {
         Intrinsics.throwUninitializedPropertyAccessException("tab");
      }

      return tab;
   }

   public final RelativeLayout getToolbar() {
      RelativeLayout toolbar = this.toolbar;
      if (toolbar == null) {
         Intrinsics.throwUninitializedPropertyAccessException("toolbar");
      }

      return toolbar;
   }

   public final EditText getUrlBox() {
      EditText urlBox = this.urlBox;
      if (urlBox == null) {
         Intrinsics.throwUninitializedPropertyAccessException("URLBox");
      }

      return urlBox;
   }
}
