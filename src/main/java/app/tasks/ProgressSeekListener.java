/*
 * Tracks a seek bar, showing its progress as a percentage label on every change. The last value is
 * saved as the zoom level through BrowserSettings only when the user releases the bar.
 */
package app.tasks;

import android.content.Context;
import android.widget.SeekBar;

import app.layout.StyledTextView;
import kotlin.jvm.internal.Intrinsics;
import br.marcelo.monumentbrowser.BrowserSettings;

/**
 * Updates percentage value while user changes slider
 */
public final class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
   public int page;
   public final StyledTextView label;
   public final Context context;

   public ProgressSeekListener(StyledTextView label, Context context) {
      this.label = label;
      this.context = context;
   }

   public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      Intrinsics.checkNotNullParameter(seekBar, "seekBar");
      // page keeps the latest progress for onStopTrackingTouch. For example, dragging to 80 shows
      // 80% and, on release, saves 80.
      this.page = progress;
      this.label.setText(this.page + "%");
   }

   public final void onStartTrackingTouch(SeekBar seekBar) {
      Intrinsics.checkNotNullParameter(seekBar, "seekBar");
   }

   public final void onStopTrackingTouch(SeekBar seekBar) {
      Intrinsics.checkNotNullParameter(seekBar, "seekBar");
      int progress = this.page;
      BrowserSettings.setZoomLevel(this.context, progress);
   }
}
