/*
 * Each instance carries one small job, chosen by a task type, and most jobs apply their result
 * only while a token still matches the target's current generation or codec. Results from a
 * superseded session are therefore dropped. The jobs record an AirPlay BLE target, relay an event
 * to a callback, report a player error, apply a frame rate to the window and surface, or recover a
 * video decoder, and the payload is cast to match each one.
 */
package unnamed;

import android.app.Dialog;
import android.media.MediaCodec;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

import java.util.concurrent.locks.ReentrantLock;

public final class ReceiverTaskRunnable implements Runnable {
   /**
    * 0 BLE target result, 1 callback relay, 2 player error, 3 frame-rate update, any other value
    * decoder recovery. The decoder constructor always uses 4.
    */
   public final int taskType;
   public final Object target;
   /**
    * A session generation for most jobs, the frame rate for type 3, and a value passed through
    * unchanged for type 1.
    */
   public final int token;
   public final Object payload;

   public ReceiverTaskRunnable(VideoDecoder decoder, MediaCodec codec, int token) {
      this.taskType = 4;
      this.target = decoder;
      this.payload = codec;
      this.token = token;
   }

   @Override
   public final void run() {
      int taskType = this.taskType;
      switch (taskType) {
         case 0: {
            AirPlayHidController controller = (AirPlayHidController) this.target;
            int token = this.token;
            String address = (String) this.payload;
            // A result from an older session is ignored. A match ends the pairing window, cancels
            // its timeout and persists the address.
            if (controller.sessionId == token) {
               controller.active = false;
               controller.handler.removeCallbacks(controller.timeoutTask);
               controller.targetAddress = address;
               controller.app.getSharedPreferences("receiver_hid", 0).edit().putString("airplay-ble-target", address).apply();
               controller.listener.invoke();
            }
            return;
         }
         case 1: {
            CallbackRelay relay = (CallbackRelay) this.target;
            int token = this.token;
            Object payload = this.payload;
            ((CallbackTarget) relay.callback).onEvent(token, payload);
            return;
         }
         case 2: {
            ReceiverPlayerActivity activity = (ReceiverPlayerActivity) this.target;
            int token = this.token;
            String message = (String) this.payload;
            // Only an error from the current generation tears down the player and shows the
            // message.
            if (activity.sessionGeneration == token) {
               Log.e("AirPlayReceiver", message);
               activity.teardown();
               activity.showStatus(false, message);
            }
            return;
         }
         case 3: {
            UsbVideoSink sink = (UsbVideoSink) this.target;
            int frameRate = this.token;
            String message = (String) this.payload;
            // A closed sink ignores the update, and an open one applies it only if its token still
            // matches the activity's generation.
            if (!sink.closed) {
               VideoSink surfaceTarget = sink.sink;
               ReceiverPlayerActivity activity = surfaceTarget.activity;
               int activityToken = surfaceTarget.token;
               Surface surface = surfaceTarget.surface;
               Display.Mode displayMode = surfaceTarget.displayMode;
               if (activity.sessionGeneration == activityToken) {
                  // The window of a presentation dialog, when there is one, is used in place of
                  // the activity's own window.
                  Dialog dialog = activity.presentation;
                  Window window;
                  if (dialog != null) {
                     window = dialog.getWindow();
                  } else {
                     window = activity.getWindow();
                  }

                  if (window != null && displayMode != null) {
                     WindowManager.LayoutParams attributes = window.getAttributes();
                     // Only request the display mode for 120 fps content
                     PermissionHelper.setPreferredDisplayModeId(attributes, frameRate == 120 ? displayMode.getModeId() : 0);
                     window.setAttributes(attributes);
                     // On SDK 36 and above, frame-rate power-saving balance stays on for every
                     // rate except 120.
                     if (Build.VERSION.SDK_INT >= 36) {
                        window.setFrameRatePowerSavingsBalanced(frameRate != 120);
                     }
                  }

                  // The surface rate is set through the API 31 helper or the API 30 one, and below
                  // API 30 it is not set.
                  if (surface.isValid()) {
                     int sdkInt = Build.VERSION.SDK_INT;
                     if (sdkInt >= 31) {
                        SurfaceFrameRateHelper.setFrameRate(surface, frameRate);
                     } else if (sdkInt >= 30) {
                        InputRequestBuilder.setFrameRate(surface, frameRate);
                     }
                  }

                  activity.showStatus(frameRate > 0, message);
               }
            }
            return;
         }
         default: {
            VideoDecoder decoder = (VideoDecoder) this.target;
            MediaCodec codec = (MediaCodec) this.payload;
            int token = this.token;
            ReentrantLock lock = decoder.lock;
            lock.lock();

            try {
               // Under the decoder lock, recovery runs only if the codec this job was built for is
               // still current, so a late job for a replaced codec does nothing.
               if (decoder.codec == codec) {
                  decoder.recoverDecoder(token);
               }
            } finally {
               lock.unlock();
            }
            return;
         }
      }
   }

   public ReceiverTaskRunnable(int token, int taskType, Object target, Object payload) {
      this.taskType = taskType;
      this.target = target;
      this.token = token;
      this.payload = payload;
   }
}
