/*
 * Runs one of several fixed actions on its target, chosen by mode: posting a BLE advertise task,
 * querying a glasses display profile with debug logging, updating an output controller, reading an
 * AtomicBoolean, polling an arrival source, or fetching a current value or native mode from a
 * device or session. The other constructor arguments go to BaseDispatcher, and mode never changes
 * after construction, so every invoke call takes the same branch.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * invoke() picks its action by mode and casts the target to the type that mode expects. A target of
 * another type fails with ClassCastException.
 */
public final class DispatchTask6 extends BaseDispatcher implements CastController {

    /**
     * Set once in the constructor; picks the switch branch on each invoke call.
     */
    public final int mode;

    public DispatchTask6(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2);
        this.mode = i2;
    }

    @Override
    public final Object invoke() {
        // Branches that act only for their side effect return this shared unit value instead of
        // null.
        UnitValue unit = UnitValue.INSTANCE;
        Object obj = this.target;
        switch (this.mode) {
            // Hands a new BleAdvertiseTask built with variant 0 to the service's main handler and
            // returns at once, without waiting for it to run.
            case 0:
                ((CarlinkBleService) obj).mainHandler.post(new BleAdvertiseTask((CarlinkBleService) obj, 0));
                return unit;
            case 1: {
                GlassesSession glassesSession = (GlassesSession) obj;
                // getClass is a null check on the session before its model is read.
                glassesSession.getClass();
                String model = glassesSession.model.name;
                // The model is logged before and after the query, so a missing second line shows
                // that getConnection or getCurrent did not return.
                DebugNotifier.log("query display profile model=" + model);
                DeviceSession connection = glassesSession.getConnection();
                GlassesDisplayProfile current = connection.getCurrent();
                DebugNotifier.log("query display profile result model=" + model + " profile=" + current);
                return current;
            }
            // Modes 2 and 3 do the same thing: a single updateState call.
            case 2:
                ((OutputController) obj).updateState();
                return unit;
            case 3:
                ((OutputController) obj).updateState();
                return unit;
            // Many modes only read an AtomicBoolean and box its current value with
            // Boolean.valueOf.
            case 4:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 5:
                // Modes 5 and 10 return getCurrent on a VitureV2Device, while modes 8, 13 and 15
                // return queryNativeMode on the same type.
                return ((VitureV2Device) obj).getCurrent();
            case 6:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 7:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 8:
                return ((VitureV2Device) obj).queryNativeMode();
            case 9:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 10:
                return ((VitureV2Device) obj).getCurrent();
            case 11:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 12:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 13:
                return ((VitureV2Device) obj).queryNativeMode();
            case 14:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 15:
                return ((VitureV2Device) obj).queryNativeMode();
            case 16:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 17:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 18:
                // Mode 18 returns whatever the arrival source's poll gives back.
                return ((ArrivalSource) obj).poll();
            case 19:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 20:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 21:
                // Modes 21 and 23 behave like the default branch, returning the session's current
                // value.
                return ((DeviceSession) obj).getCurrent();
            case 22:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            case 23:
                return ((DeviceSession) obj).getCurrent();
            case 24:
                return Boolean.valueOf(((AtomicBoolean) obj).get());
            // Any unlisted mode, including negative values or values above 24, treats the target
            // as a DeviceSession.
            default:
                return ((DeviceSession) obj).getCurrent();
        }
    }
}
