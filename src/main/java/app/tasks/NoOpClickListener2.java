package app.tasks;

import android.view.View;

/**
 * Setting it makes a view clickable while its clicks do nothing.
 */
public final class NoOpClickListener2 implements View.OnClickListener {
  @Override
  public final void onClick(View v) {
  }
}
