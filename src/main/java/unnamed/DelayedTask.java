/*
 * Performs one of three actions on a Scheduler, chosen by kind: 0 stops it, 1 runs a tick, and any
 * other kind writes byte 1 to its sink.
 */
package unnamed;

public final class DelayedTask implements Runnable {
   public final int kind;
   public final Scheduler owner;
   
   public DelayedTask(Scheduler owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }
   
   @Override
   public final void run() {
      switch(kind) {
         case 0:
            InputSink sink = owner.sink;
            // Cancels the pending runnable and marks the scheduler stopped before the optional
            // write of 1 and the final send of 3.
            owner.handler.removeCallbacks(owner.runnable);
            owner.stopped = true;
            if(owner.flushOnStop) {
               sink.write((byte)1);
            }
            sink.send((byte)3);
            break;
         case 1:
            owner.onTick();
            break;
         default:
            owner.sink.write((byte)1);
            break;
      }
   }
}
