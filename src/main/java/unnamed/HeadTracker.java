package unnamed;

/**
 * 3DoF head orientation from the glasses IMU: gyro rates are integrated into a quaternion and the
 * accelerometer pulls the tilt back towards gravity (a Mahony complementary filter), so pitch and
 * roll do not drift while yaw follows the gyro. Axes are right, up, back (x, y, z) in the IMU and
 * the world; gravity reads as +y at rest. resetDisplay recenters the screen in front of the head.
 */
public final class HeadTracker {
    /** Gain of the gravity correction, rad/s per unit of tilt error. */
    public static final float TILT_GAIN = 2.0f;
    /** Longest gap between samples that is integrated; longer gaps restart the clock. */
    public static final long MAX_STEP_NANOS = 100_000_000L;

    /** Orientation of the head in the world, {x, y, z, w}. */
    public final float[] orientation = {0f, 0f, 0f, 1f};
    /** The world orientation the screen was centered at. */
    public final float[] origin = {0f, 0f, 0f, 1f};
    public long lastTimestampNanos;
    public long sampleCount;

    /**
     * gyro in rad/s, accel in any unit (only its direction is used), both in the head frame.
     */
    public synchronized void update(float[] gyro, float[] accel, long timestampNanos) {
        long step = timestampNanos - lastTimestampNanos;
        lastTimestampNanos = timestampNanos;
        sampleCount++;
        if (sampleCount == 1 || step <= 0 || step > MAX_STEP_NANOS) {
            if (sampleCount == 1 && accel != null) {
                levelTo(accel);
            }
            return;
        }
        float dt = step / 1e9f;
        float wx = gyro[0];
        float wy = gyro[1];
        float wz = gyro[2];
        float norm = accel == null ? 0f : (float) Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        if (norm > 1e-6f) {
            // World up seen from the head: the second column of the head-to-world rotation's
            // transpose, i.e. R^T * (0, 1, 0).
            float[] q = orientation;
            float ux = 2f * (q[0] * q[1] + q[3] * q[2]);
            float uy = 1f - 2f * (q[0] * q[0] + q[2] * q[2]);
            float uz = 2f * (q[1] * q[2] - q[3] * q[0]);
            float ax = accel[0] / norm;
            float ay = accel[1] / norm;
            float az = accel[2] / norm;
            // The cross product of measured and predicted up is the axis that turns one into the
            // other; feeding it back as a rate removes the tilt error over time.
            wx += TILT_GAIN * (ay * uz - az * uy);
            wy += TILT_GAIN * (az * ux - ax * uz);
            wz += TILT_GAIN * (ax * uy - ay * ux);
        }
        rotate(orientation, wx * dt, wy * dt, wz * dt);
    }

    /** Aligns the tilt with one accelerometer reading, keeping yaw zero. */
    private void levelTo(float[] accel) {
        float norm = (float) Math.sqrt(accel[0] * accel[0] + accel[1] * accel[1] + accel[2] * accel[2]);
        if (norm < 1e-6f) {
            return;
        }
        // The rotation taking the measured up (head frame) to world up (0, 1, 0).
        float ax = accel[0] / norm;
        float ay = accel[1] / norm;
        float az = accel[2] / norm;
        // Axis = up_head x (0,1,0) rotates head vectors to the world.
        float[] q = {-az, 0f, ax, 1f + ay};
        normalize(q);
        if (1f + ay < 1e-6f) {
            q[0] = 1f;
            q[1] = 0f;
            q[2] = 0f;
            q[3] = 0f;
        }
        System.arraycopy(q, 0, orientation, 0, 4);
    }

    /** Turns q by the small rotation vector (x, y, z) given in the head frame. */
    public static void rotate(float[] q, float x, float y, float z) {
        float angle = (float) Math.sqrt(x * x + y * y + z * z);
        if (angle < 1e-9f) {
            return;
        }
        float s = (float) Math.sin(angle / 2) / angle;
        float[] d = {x * s, y * s, z * s, (float) Math.cos(angle / 2)};
        float[] r = multiply(q, d);
        System.arraycopy(r, 0, q, 0, 4);
        normalize(q);
    }

    public static float[] multiply(float[] a, float[] b) {
        return new float[] {
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    public static void normalize(float[] q) {
        float n = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        if (n > 0f) {
            for (int i = 0; i < 4; i++) {
                q[i] /= n;
            }
        }
    }

    /**
     * Recenters: the current heading becomes straight ahead. With resetOrientation the current
     * tilt is taken as level too; otherwise the screen stays level with gravity.
     */
    public synchronized void resetDisplay(boolean resetOrientation) {
        float[] q = orientation;
        if (resetOrientation) {
            System.arraycopy(q, 0, origin, 0, 4);
            return;
        }
        // Yaw about world up: the heading of the head's forward (-z) axis on the level plane.
        float fx = -2f * (q[0] * q[2] + q[3] * q[1]);
        float fz = -(1f - 2f * (q[0] * q[0] + q[1] * q[1]));
        float yaw = (float) Math.atan2(-fx, -fz);
        origin[0] = 0f;
        origin[1] = (float) Math.sin(yaw / 2);
        origin[2] = 0f;
        origin[3] = (float) Math.cos(yaw / 2);
    }

    /** The head pose relative to the recentered origin, {x, y, z, qx, qy, qz, qw}; no position. */
    public synchronized float[] headPose() {
        float[] inverse = {-origin[0], -origin[1], -origin[2], origin[3]};
        float[] r = multiply(inverse, orientation);
        return new float[] {0f, 0f, 0f, r[0], r[1], r[2], r[3]};
    }
}
