/*
 * A Runnable whose kind picks the action: 0 calls MiracastReceiver.noop(), and any other value
 * reads ReceiverPlayerActivity.EXECUTOR, which initializes that class if it has not been
 * initialized yet.
 */
package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.miracast.MiracastReceiver;

import java.util.concurrent.ExecutorService;

public final class ReceiverTask2 implements Runnable {
   public final int kind;

   public ReceiverTask2(int kind) {
      this.kind = kind;
   }

   public final void run() {
      switch(this.kind) {
      case 0:
         MiracastReceiver.noop();
         break;
      default:
         ExecutorService executor = ReceiverPlayerActivity.EXECUTOR;
      }

   }
}
