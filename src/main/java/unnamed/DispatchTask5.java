/*
 * Deferred call that passes two ints to a size or initialize method on the target. The opcode
 * picks the target type: 0 is AirPlayReceiver, 1 is UltrawideRenderer, and anything else is
 * VideoDecoder.
 */
package unnamed;

import com.nortevo.arctrl.UltrawideRenderer;

import io.nortevo.airplayreceiver.AirPlayReceiver;

public final class DispatchTask5 implements Runnable {
   public final int opcode;
   public final Object target;
   public final int firstArg;
   public final int secondArg;

   public DispatchTask5(Object target, int firstArg, int secondArg, int opcode) {
       this.opcode = opcode;
       this.target = target;
       this.firstArg = firstArg;
       this.secondArg = secondArg;
   }

   @Override
   public final void run() {
      int opcode = this.opcode;
      int second = this.secondArg;
      int first = this.firstArg;
      Object target = this.target;
      // The target is cast to the type the opcode names, so a mismatched opcode and target fail
      // with ClassCastException when the task runs.
      switch(opcode) {
         case 0:
            AirPlayReceiver.setVideoSize((AirPlayReceiver)target, first, second);
            break;
         case 1:
            UltrawideRenderer.initialize((UltrawideRenderer)target, first, second);
            break;
         default:
            ((VideoDecoder)target).setVideoSize(first, second);
      }

   }
}
