/*
 * A Runnable that either posts frameCallback to the Choreographer (mode 0) or, for any other mode,
 * quits the callback's handler thread and removes the callback.
 */
package unnamed;

import android.view.Choreographer;

public final class ChoreographerTask implements Runnable {
    public final int mode;
    public final FrameCallbackTask frameCallback;

    public ChoreographerTask(FrameCallbackTask frameCallbackTask, int i) {
        this.frameCallback = frameCallbackTask;
        this.mode = i;
    }

    @Override
    public final void run() {
        int i = this.mode;
        FrameCallbackTask frameCallbackTask2 = this.frameCallback;
        switch (i) {
            case 0:
                // Choreographer.getInstance() returns the calling thread's instance and needs a
                // Looper there, so posting and removing must run on the same looper thread.
                Choreographer.getInstance().postFrameCallback(frameCallbackTask2);
                break;
            default:
                frameCallbackTask2.handlerThread.quit();
                Choreographer.getInstance().removeFrameCallback(frameCallbackTask2);
                break;
        }
    }
}
