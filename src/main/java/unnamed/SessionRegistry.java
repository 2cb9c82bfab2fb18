package unnamed;

import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.util.ArrayList;

/**
 * Turns the USB touchscreen's contacts into MotionEvents in the provider's coordinates and
 * dispatches them into it, as if the touch had come from the system.
 */
public final class SessionRegistry {
    public final ContextProvider provider;
    public final ArrayList<ItemSlot> entries = new ArrayList<>();
    /** Down time of the current gesture, set when its first contact arrives. */
    public long timestamp;

    public SessionRegistry(ContextProvider provider) {
        this.provider = provider;
    }

    /** Sends one event with every slot as a pointer; action as MotionEvent encodes it. */
    public void dispatch(int action) {
        int n = entries.size();
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        int width = provider.getWidth();
        int height = provider.getHeight();
        for (int i = 0; i < n; i++) {
            ItemSlot slot = entries.get(i);
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = slot.index;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = slot.item.x * width;
            coords[i].y = slot.item.y * height;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        MotionEvent event = MotionEvent.obtain(timestamp, SystemClock.uptimeMillis(), action, n, props, coords,
                0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        provider.dispatchTouchEvent(event);
        event.recycle();
    }
}
