/*
 * Runs when a host-blocking dialog is confirmed or cancelled. If the toggle is checked, it starts
 * two background updates for the host, a BlockListUpdateTask and a FileLineUpdater, and then runs
 * onDone without waiting for them. Mode 0 passes true and false to the two tasks; every other mode
 * passes the reverse.
 */
package app.tasks;

import app.layout.SettingsRow;

import kotlin.jvm.internal.Intrinsics;

public final class ToggleHostTask implements Runnable {
  public final  int mode;
  public final SettingsRow toggle;
  public final  String host;
  public final Runnable onDone;
  
  @Override
  public final void run() {
    switch (this.mode) {
  		case 0:
    		{
    			SettingsRow toggle = this.toggle;
    			String host = this.host;
    			Runnable onDone = this.onDone;
    			Intrinsics.checkNotNullParameter(toggle, "$toogle");
    			Intrinsics.checkNotNullParameter(host, "$host");
    			// onDone must be non-null, because it runs whether or not the toggle is checked.
    			Intrinsics.checkNotNullParameter(onDone, "$xconfirm");
    			
    			if(toggle.getCheck()) {
            // The two threads run independently, so their order of completion is not fixed.
            new Thread(new BlockListUpdateTask(host, true)).start();
            new Thread(new FileLineUpdater(host, false)).start();
    			}
    			
    			onDone.run();
    			
    			return;
    		}
  		default:
    		{
    			SettingsRow toggle = this.toggle;
    			String host = this.host;
    			Runnable onDone = this.onDone;
    			Intrinsics.checkNotNullParameter(toggle, "$toogle");
    			Intrinsics.checkNotNullParameter(host, "$host");
    			Intrinsics.checkNotNullParameter(onDone, "$xcancel");
    			
    			if(toggle.getCheck()) {
    				// Flags are the reverse of mode 0: false to the block list task, true to the
    				// line updater.
    				new Thread(new BlockListUpdateTask(host, false)).start();
    				new Thread(new FileLineUpdater(host, true)).start();
    			}
    				
    			onDone.run();
    			
    			
    			return;
    		}
    }
  }
  
  public ToggleHostTask(SettingsRow toggle, String host, Runnable onDone, int mode) {
    this.mode = mode;
    this.toggle = toggle;
    this.host = host;
    this.onDone = onDone;
  }
}
