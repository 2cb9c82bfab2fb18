// Stand-in for the bundled game-stream client's stream screen (the client itself is another product).
package com.limelight;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.lang.ref.WeakReference;
import java.util.LinkedHashMap;

import unnamed.AxisState;
import unnamed.BluetoothHidClassicDevice;
import unnamed.ControllerHandler;
import unnamed.InputSink;
import unnamed.MoonlightHidController;
import unnamed.UsbStateListener;
import unnamed.WorkerTask;

/**
 * The stream screen. It takes the player's Bluetooth HID controller when it opens, forwards keys
 * and touches to it and ends that HID session when it closes.
 */
public class Game extends Activity implements UsbStateListener {
    /** The controller the player hands to the next stream; null when there is none. */
    public static MoonlightHidController d2;
    /** The stream screen alive now, read by the private-control health check. */
    public static WeakReference<Game> e2 = new WeakReference<>(null);

    /** The controller this stream took from d2; WorkerTask 4 ends its session. */
    public MoonlightHidController a;
    /** The stream connection is starting. */
    public boolean C;
    /** The stream connection is up. */
    public boolean E;
    /** USB permission prompts still open. */
    public int permissionPromptCount;
    /** Handles the USB game controllers; null while the stream has none. */
    public ControllerHandler hidSession;
    /** True while the USB controller service is bound. */
    public boolean usbServiceBound;
    /** The stream connection; null before it is made. */
    public InputSink q;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        e2 = new WeakReference<>(this);
        a = d2;
        if (a != null) {
            a.startSession();
        }
    }

    @Override
    protected void onDestroy() {
        new WorkerTask(4, this).run();
        if (e2.get() == this) {
            e2 = new WeakReference<>(null);
        }
        super.onDestroy();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        MoonlightHidController hid = a;
        return (hid != null && hid.onKeyEvent(event)) || super.dispatchKeyEvent(event);
    }

    /** Sends the contacts still down, each axis 0..1 of the screen, as touch reports. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        MoonlightHidController hid = a;
        BluetoothHidClassicDevice device = hid != null ? hid.activeHid : null;
        if (device == null) {
            return super.dispatchTouchEvent(event);
        }
        View view = getWindow().getDecorView();
        int action = event.getActionMasked();
        LinkedHashMap<Integer, AxisState> contacts = new LinkedHashMap<>();
        for (int i = 0; i < event.getPointerCount(); i++) {
            boolean lifted = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                    || (action == MotionEvent.ACTION_POINTER_UP && i == event.getActionIndex());
            if (!lifted) {
                contacts.put(event.getPointerId(i), new AxisState(event.getX(i) / view.getWidth(), event.getY(i) / view.getHeight()));
            }
        }
        device.sendStateDiff(contacts);
        return true;
    }

    /** Captures the pointer into the stream view, or releases it. */
    public void setInputCaptured(boolean captured) {
        View view = getWindow().getDecorView();
        if (captured) {
            view.requestPointerCapture();
        } else {
            view.releasePointerCapture();
        }
    }

    /** Called when a USB permission prompt is answered; nothing in the stand-in waits on prompts. */
    public void onPermissionPromptDone() {
    }
}
