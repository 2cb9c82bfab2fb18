/*
 * Holds one glasses model in final fields: the constructor stores each field as given, except the
 * profile list, and withTrack copies every field into a new instance with only the tracking
 * details swapped. equals and hashCode cover all fifteen fields, so two models match only when
 * every field does. toString prints just the identifying fields.
 */
package unnamed;

import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * What a driver knows about one glasses model: ids, features, display modes, IMU layout and
 * tracking details. driverId must equal the driver's getId(), which DeviceRegistry.driverFor uses.
 */
public final class DeviceInfo {
    public final String id;
    public final String brand;
    public final String name;
    public final Integer vendorId;
    public final Integer productId;
    public final Set features;
    public final String driverId;
    public final List profiles;
    public final GlassesDisplayProfile defaultProfile;
    public final GlassesDisplayProfile stereoProfile;
    public final boolean displayControl;
    public final SensorConfig sensor;
    public final TrackInfo track;
    public final String rawCaptureSource;
    public final boolean virtual;

    /** Mask bit 128 replaces a null profile list with an empty one. */
    public DeviceInfo(String id, String brand, String name, Integer vendorId, Integer productId, Set features,
            String driverId, List profiles, GlassesDisplayProfile defaultProfile, GlassesDisplayProfile stereoProfile,
            boolean displayControl, SensorConfig sensor, TrackInfo track, String rawCaptureSource, boolean virtual,
            int mask) {
        this.id = id;
        this.brand = brand;
        this.name = name;
        this.vendorId = vendorId;
        this.productId = productId;
        this.features = features;
        this.driverId = driverId;
        // The empty list is used only when profiles is null and mask has bit 128 set: mask 128
        // with null gives an empty list, mask 0 with null keeps null, and a non-null list is kept
        // whatever the mask.
        this.profiles = profiles == null && (mask & 128) != 0 ? java.util.Collections.emptyList() : profiles;
        this.defaultProfile = defaultProfile;
        this.stereoProfile = stereoProfile;
        this.displayControl = displayControl;
        this.sensor = sensor;
        this.track = track;
        this.rawCaptureSource = rawCaptureSource;
        this.virtual = virtual;
    }

    /** The same model with the tracking details replaced, e.g. once the device clock is measured. */
    public static DeviceInfo withTrack(DeviceInfo info, TrackInfo track) {
        // Passes mask 0, so the profile list is carried over as it is, null included, rather than
        // being replaced.
        return new DeviceInfo(info.id, info.brand, info.name, info.vendorId, info.productId, info.features,
                info.driverId, info.profiles, info.defaultProfile, info.stereoProfile, info.displayControl,
                info.sensor, track, info.rawCaptureSource, info.virtual, 0);
    }

    /** Brand and model, e.g. "XREAL Air". */
    public String displayName() {
        // A null brand or name prints as the text null, as string concatenation does.
        return brand + " " + name;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeviceInfo)) {
            return false;
        }
        DeviceInfo o = (DeviceInfo) other;
        // Boxed ids and object fields go through Objects.equals, so a null matches only a null;
        // the two booleans are compared directly.
        return Objects.equals(id, o.id) && Objects.equals(brand, o.brand) && Objects.equals(name, o.name)
                && Objects.equals(vendorId, o.vendorId) && Objects.equals(productId, o.productId)
                && Objects.equals(features, o.features) && Objects.equals(driverId, o.driverId)
                && Objects.equals(profiles, o.profiles) && Objects.equals(defaultProfile, o.defaultProfile)
                && Objects.equals(stereoProfile, o.stereoProfile) && displayControl == o.displayControl
                && Objects.equals(sensor, o.sensor) && Objects.equals(track, o.track)
                && Objects.equals(rawCaptureSource, o.rawCaptureSource) && virtual == o.virtual;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal models get equal hashes;
        // displayControl and virtual are boxed by the varargs call.
        return Objects.hash(id, brand, name, vendorId, productId, features, driverId, profiles, defaultProfile,
                stereoProfile, displayControl, sensor, track, rawCaptureSource, virtual);
    }

    @Override
    public String toString() {
        // Leaves out profiles, sensor, track and the other display and tracking fields, so two
        // unequal models can print the same.
        return "DeviceInfo(id=" + id + ", brand=" + brand + ", name=" + name + ", vendorId=" + vendorId
                + ", productId=" + productId + ", features=" + features + ", driverId=" + driverId + ")";
    }
}
