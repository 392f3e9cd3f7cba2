package app.layout;

/**
 * Its run() does nothing and ignores the inherited runnable field.
 */
public final class EmptyRunnable extends RunnableWrapper {
   
	
	public EmptyRunnable() {
		
	}
	
	public final void run(){
		
	}
	
}
