/*
 * Runnable that runs its wrapped Runnable when one is set and does nothing otherwise. The view
 * field is only stored.
 */
package app.layout;

import android.view.View;

public  class RunnableWrapper implements Runnable {

	public View view;
	public Runnable runnable;
	
	public RunnableWrapper() {
		
		view = null;
		runnable = null;
	}
	
	
	public void run() {
		if(runnable != null)
		runnable.run();
	}
	
	public RunnableWrapper(Runnable r) {
		
		
		view = null;
		runnable = r;
	}

	public RunnableWrapper(View v) {
		
		runnable = null;
		view = v;
	}
}
