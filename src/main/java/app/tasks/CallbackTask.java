package app.tasks;

public final class CallbackTask implements Runnable {

   public final int mode;
   public final f1.a_2 callback;

   /**
    * Both modes do the same thing: they invoke the callback's a().
    */
   @Override
   public final void run() {
      f1.a_2 callback;
      switch(this.mode) {
      case 0:
         callback = this.callback;
         g1.a_2.d(callback, "$tmp0");
         callback.a();
         return;
      default:
         callback = this.callback;
         g1.a_2.d(callback, "$tmp0");
         callback.a();
      }
   }

   public CallbackTask(ButtonSetup setup, int mode) {
      this.mode = mode;
      this.callback = setup;
   }
}
