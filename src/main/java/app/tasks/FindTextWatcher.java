/*
 * Runs a find-in-page search as the user types in a find bar. Each non-empty change calls
 * WebView.findAllAsync on the tab with the text field's current contents, then calls a WebView
 * method, setFindIsUp(true), looked up by reflection. The other TextWatcher callbacks only check
 * their argument for null.
 */
package app.tasks;

import android.text.Editable;
import android.text.TextWatcher;
import android.webkit.WebView;
import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;

public final class FindTextWatcher implements TextWatcher {
   public final FindBarViews findBar;

   @Override
   public final void onTextChanged(CharSequence s, int start, int before, int count) {
      Intrinsics.checkNotNullParameter(s,"s");
      // An empty field starts no new search.
      if (s.length() > 0) {
         FindBarViews findBar = this.findBar;
         findBar.getTab().webView.findAllAsync(findBar.getUrlBox().getText().toString());

         // Any failure to look up or call setFindIsUp is swallowed, and the search started above
         // still runs.
         try {
            Method method = WebView.class.getMethod("setFindIsUp", new Class[]{Boolean.TYPE});
            method.invoke(findBar.getTab().webView, new Object[]{true});
         } catch (Throwable e) {
         }
      }

   }

   public FindTextWatcher(FindBarViews findBar) {
      this.findBar = findBar;
   }

   @Override
   public final void afterTextChanged(Editable s) {
      Intrinsics.checkNotNullParameter(s,"s");
   }

   @Override
   public final void beforeTextChanged(CharSequence s, int start, int count, int after) {
      Intrinsics.checkNotNullParameter(s,"s");
   }
}
