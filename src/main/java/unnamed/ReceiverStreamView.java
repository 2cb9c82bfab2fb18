/*
 * Routes input on the receiver's stream view to whichever projection session the activity
 * currently holds, and falls back to the base StreamView handling when nothing consumes it. When
 * the window or the view loses focus, an active Miracast receiver is told to release its input.
 * Motion and hover events go first to the AirPlay handler, then to the Miracast mouse handler.
 * Touch events go, in order of priority, to AirPlay, to a HiCar session (turned into gesture
 * events through its event queue), or, while Miracast is active, to a Carlink background session
 * as JSON or to Miracast as scaled touch points.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.limelight.ui.StreamView;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.miracast.MiracastReceiver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * StreamView 的具体子类，把输入转发给 [ReceiverPlayerActivity]。
 */
public final class ReceiverStreamView extends StreamView {

    /**
     * Owning activity; its hicar, miracast and carlink sessions and its resumed flag are read
     * fresh on each event and null-checked each time, so a session that ends between events is
     * simply skipped.
     */
    public final ReceiverPlayerActivity activity;

    public ReceiverStreamView(ReceiverPlayerActivity activity, Context context, boolean hideSystemUI, int placement) {
        super(context, hideSystemUI, placement);
        this.activity = activity;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only loss of focus acts here; a null miracast means no Miracast session, so there is
        // nothing to release.
        if (!hasFocus) {
            MiracastReceiver miracast = activity.miracast;
            if (miracast != null) {
                miracast.releaseInput();
            }
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(hasFocus, direction, previouslyFocusedRect);
        // Same rule as for window focus, applied when this view itself loses focus within the
        // window.
        if (!hasFocus) {
            MiracastReceiver miracast = activity.miracast;
            if (miracast != null) {
                miracast.releaseInput();
            }
        }
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        // Short-circuit order: the Miracast mouse handler sees the event only if AirPlay declined
        // it, and the base view only if both declined.
        return activity.handleAirPlayMotion(event) || activity.handleMiracastMouse(event) ||  super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        return activity.handleAirPlayMotion(event) || activity.handleMiracastMouse(event) || super.onHoverEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The Miracast key path gets the key first with true for a press; the base class handles
        // the key only when that returns false.
        return activity.sendMiracastKey(keyCode, true) || super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Mirrors onKeyDown with false for a release, so each forwarded press is paired with a
        // release through the same path.
        return activity.sendMiracastKey(keyCode, false) || super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // requestUnbufferedDispatch on the initial DOWN asks Android to deliver the rest of this
        // gesture without batching it to the frame rate, which lowers touch latency.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            this.requestUnbufferedDispatch(event);
        }

        // If AirPlay consumes the touch, the method skips everything below and returns true.
        if (!activity.handleAirPlayMotion(event)) {
            boolean consumed = true;
            // The do-while(false) block only lets the HiCar path leave early with break. consumed
            // stays true unless HiCar setup fails, so a touch with no HiCar session and no resumed
            // Miracast session still ends up reported as handled.
            do {
                HicarPlayer hicar = activity.hicar;
                if (hicar != null) {
                    // While the activity is not resumed, HiCar touches are dropped but are still
                    // reported as handled.
                    if (!activity.resumed) {
                        break;
                    }
                    int vW = activity.streamView.getWidth();
                    int vH = activity.streamView.getHeight();
                    float[] touchY = hicar.pointerY;
                    float[] touchX = hicar.pointerX;
                    SessionHolder session = hicar.eventQueue;
                    int[] rawPointerIds = hicar.pointerIds;
                    final ConnectionState appCallback = hicar.session;
                    // No session callback, a zero frameCount or flags, or a view that has no size
                    // yet makes the touch unhandled: consumed turns false and the method returns
                    // false.
                    if (appCallback == null || hicar.frameCount == 0 || hicar.flags == 0 || vW <= 0 || vH <= 0) {
                        consumed = false;
                        break;
                    }
                    final TouchAction2 touchAction;
                    // Any other masked action, such as hover or outside, returns false without
                    // touching session state.
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            touchAction = TouchAction2.DOWN;
                            break;
                        case MotionEvent.ACTION_CANCEL:
                            touchAction = TouchAction2.CANCEL;
                            break;
                        case MotionEvent.ACTION_UP:
                            touchAction = TouchAction2.UP;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            touchAction = TouchAction2.MOVE;
                            break;
                        case MotionEvent.ACTION_POINTER_DOWN:
                            touchAction = TouchAction2.POINTER_DOWN;
                            break;
                        case MotionEvent.ACTION_POINTER_UP:
                            touchAction = TouchAction2.POINTER_UP;
                            break;
                        default:
                            return false;
                    }
                    // The view size and the HiCar frameCount and flags make up one viewport.
                    // Re-initialisation below runs only when it differs from the viewport used for
                    // the last touch.
                    ViewportSpec frameViewport = new ViewportSpec(vW, vH, hicar.frameCount, hicar.flags);
                    if (!frameViewport.equals(hicar.viewport)) {
                        final Iterable<SessionEvent> initEvents;
                        // If the queue's primary viewport also differs, all pending points are
                        // released into a new list, which is sent before the new primary is
                        // stored. If it already matches, nothing is sent and only hicar.viewport
                        // is updated.
                        if (!frameViewport.equals(session.primary)) {
                            ArrayList<SessionEvent> pendingEvents = new ArrayList<>(1);
                            initEvents = pendingEvents;
                            session.releaseAll(pendingEvents);
                            session.primary = frameViewport;
                        } else {
                            initEvents = (Iterable<SessionEvent>) EmptyListHolder.INSTANCE;
                        }
                        for (SessionEvent e : initEvents) {
                            appCallback.send(e);
                        }
                        hicar.viewport = frameViewport;
                    }
                    // Copies no more pointers than pointerIds can hold; for example, a 10-slot
                    // array and an event with 12 pointers copies only the first 10.
                    int count = rawPointerIds.length;
                    int pointerCount = event.getPointerCount();
                    if (pointerCount <= count) {
                        count = pointerCount;
                    }
                    for (int i = 0; i < count; i++) {
                        rawPointerIds[i] = event.getPointerId(i);
                        touchX[i] = event.getX(i);
                        touchY[i] = event.getY(i);
                    }
                    // The id at the action index names the finger that just went down or up, which
                    // the pointer cases need.
                    int pointerId = event.getPointerId(event.getActionIndex());
                    LinkedHashMap<?, ?> pointStateMap = (LinkedHashMap<?, ?>) session.state;
                    // Rejects a count that is negative or larger than any of the three buffers; it
                    // logs a warning and returns false, and nothing is sent.
                    if (count < 0 || count > Math.min(rawPointerIds.length, Math.min(touchX.length, touchY.length))) {
                        Logger2.warn("指针个数非法");
                        return false;
                    }
                    // Gesture updates are collected here and sent only after the switch, so the
                    // failure case below sends nothing.
                    final ArrayList<TouchGestureUpdate> eventSink = new ArrayList<>(1);
                    // 按 TouchAction2 的声明顺序（ordinal）分派
                    switch (touchAction.ordinal()) {
                        // Cases 0 and 5 drop all tracked points, and case 0 then starts tracking
                        // the action pointer. Case 1 refreshes positions and tracks the new
                        // pointer. Case 2 only refreshes, and emits updates only when
                        // session.extra is set. Case 3 removes the action pointer, and case 4
                        // removes it and then releases everything.
                        case 0:
                            session.releaseAll(eventSink);
                            // The point state map is cleared together with releaseAll so that no
                            // old pointer entry carries over into the new gesture.
                            pointStateMap.clear();
                            session.trackPoint(pointerId, count, rawPointerIds, touchX, touchY, eventSink);
                            break;
                        case 1:
                            session.updatePositions(count, rawPointerIds, touchX, touchY);
                            session.trackPoint(pointerId, count, rawPointerIds, touchX, touchY, eventSink);
                            break;
                        case 2:
                            session.updatePositions(count, rawPointerIds, touchX, touchY);
                            if (session.extra != null) {
                                session.emitUpdates(eventSink);
                            }
                            break;
                        case 3:
                            session.updatePositions(count, rawPointerIds, touchX, touchY);
                            session.removePoint(pointerId, eventSink);
                            break;
                        case 4:
                            session.updatePositions(count, rawPointerIds, touchX, touchY);
                            session.removePoint(pointerId, eventSink);
                            session.releaseAll(eventSink);
                            pointStateMap.clear();
                            break;
                        case 5:
                            session.releaseAll(eventSink);
                            pointStateMap.clear();
                            break;
                        default:
                            Logger2.fail();
                            return false;
                    }
                    // Updates go out in the order the session produced them, after all state
                    // changes for this event are done.
                    for (SessionEvent e : eventSink) {
                        appCallback.send(e);
                    }
                    break;
                } else if (activity.miracast != null && activity.resumed) {
                    // Mouse-sourced touches use the Miracast mouse path, and its result is
                    // returned as is.
                    if (event.isFromSource(InputDevice.SOURCE_MOUSE)) {
                        return activity.handleMiracastMouse(event);
                    } else {
                        CarlinkBleService carlinkService = activity.carlink;
                        // When a Carlink service is present, touches go to its background session
                        // as JSON instead of to Miracast.
                        if (carlinkService != null) {
                            int vW = activity.streamView.getWidth();
                            int vH = activity.streamView.getHeight();
                            BackgroundSession player = null;
                            WifiDirectController wifiDirect = carlinkService.advertiseSession;
                            if (wifiDirect != null) {
                                player = wifiDirect.backgroundSession;
                            }
                            if (player != null) {
                                AtomicBoolean closed = player.closed;
                                // sendCount and receiveCount serve as the remote width and height;
                                // they and the view size must all be positive, or the touch is
                                // dropped.
                                if (vW > 0 && vH > 0 && player.sendCount > 0 && player.receiveCount > 0) {
                                    int count = event.getPointerCount();
                                    // Only 1 to 10 pointers are forwarded, and only while the
                                    // session is not closed; dropped touches still return true
                                    // below.
                                    if (1 <= count && count < 11 && !closed.get()) {
                                        String evtJson;
                                        try {
                                            JSONObject pointObj = new JSONObject()
                                                    .put("type", 1)
                                                    .put("action", event.getAction())
                                                    .put("width", player.sendCount)
                                                    .put("height", player.receiveCount)
                                                    .put("count", event.getPointerCount());
                                            for (int i = 0; i < event.getPointerCount(); i++) {
                                                pointObj.put(ArrayHashUtils.indexedKey(i, "trackID"), event.getPointerId(i));
                                                // Each coordinate is scaled from view size to remote
                                                // size and clamped to the last pixel. For example,
                                                // x=540 on a 1080-wide view with sendCount 1920
                                                // gives 960, and x=1080 gives 1920, which is clamped
                                                // to 1919.
                                                pointObj.put("x" + i, ClampUtils.clamp((int) ((event.getX(i) / vW) * player.sendCount), 0, player.sendCount - 1));
                                                pointObj.put(ArrayHashUtils.indexedKey(i, "y"), ClampUtils.clamp((int) ((event.getY(i) / vH) * player.receiveCount), 0, player.receiveCount - 1));
                                            }
                                            evtJson = pointObj.toString();
                                        } catch (JSONException e) {
                                            // sneakyThrow throws by itself, so this throw never
                                            // completes; it only lets the branch end with no value
                                            // assigned to evtJson.
                                            throw sneakyThrow(e);
                                        }
                                        AppCallback transportCallback = new AppCallback(3, player, ByteUtils.toByteArray(evtJson));
                                        // closed is checked again right before queuing, since
                                        // building the JSON took time.
                                        if (!closed.get()) {
                                            try {
                                                player.executor.execute(new DispatchTask3(7, transportCallback, player));
                                            } catch (RejectedExecutionException e) {
                                                // If the executor refuses the task, the session is
                                                // closed and the touch is not retried.
                                                player.close();
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // For plain Miracast a CANCEL sends an empty set of points; otherwise
                            // at most 10 pointers go out.
                            int numPointers = Math.min(10, event.getActionMasked() == MotionEvent.ACTION_CANCEL
                                    ? 0 : event.getPointerCount());
                            int[] ids = new int[numPointers];
                            int[] x = new int[numPointers];
                            int[] y = new int[numPointers];
                            boolean[] down = new boolean[numPointers];
                            for (int i = 0; i < numPointers; i++) {
                                ids[i] = event.getPointerId(i);
                                // Each coordinate goes through the activity's scaleTo16Bit against
                                // the current view width or height.
                                x[i] = ReceiverPlayerActivity.scaleTo16Bit(event.getX(i), activity.streamView.getWidth());
                                y[i] = ReceiverPlayerActivity.scaleTo16Bit(event.getY(i), activity.streamView.getHeight());
                                // A pointer counts as down unless this is UP or POINTER_UP and it
                                // is the lifting pointer. For example, POINTER_UP at action index
                                // 1 marks pointer 1 up and pointers 0 and 2 down.
                                down[i] = (event.getActionMasked() != MotionEvent.ACTION_UP && event.getActionMasked() != MotionEvent.ACTION_POINTER_UP) || i != event.getActionIndex();
                            }
                            activity.miracast.touch(ids, x, y, down);
                        }
                        // Every non-mouse touch on this Miracast path is reported as handled,
                        // whichever branch ran or dropped it.
                        return true;
                    }
                }
            } while (false);
            // Only a failed HiCar check gets here with consumed false.
            if (!consumed) return false;
        }
        return true;
    }

    // 以非受检方式重新抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred at the call site as an unchecked type, so the erased cast lets the checked
        // exception escape unchanged. The RuntimeException return type is never produced; it only
        // lets callers write throw.
        throw (T) thrown;
    }
}
