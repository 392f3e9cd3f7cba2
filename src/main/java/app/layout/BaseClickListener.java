/*
 * Click listener that does nothing; subclasses override onClick to act.
 */
package app.layout;

import android.view.View;

public class BaseClickListener implements View.OnClickListener {
	
	public void onClick(View v) {
		
	}
}
