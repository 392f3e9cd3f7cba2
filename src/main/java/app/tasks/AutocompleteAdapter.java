/*
 * Backs an autocomplete dropdown with strings, inflating each entry from the
 * autocomplete_dropdown_item layout, then checks that the activity passed in is not null.
 */
package app.tasks;

import android.widget.ArrayAdapter;

import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.MainActivity;
import br.marcelo.monumentbrowser.R;

/**
 * Adapter for autocomplete dropdown entries.
 */
public final class AutocompleteAdapter extends ArrayAdapter<String> {
   public static final int defaultValue = 0;

   public AutocompleteAdapter(MainActivity context) {
      super(context, R.layout.autocomplete_dropdown_item);
      Intrinsics.checkNotNullParameter(context, "context");
   }
}
