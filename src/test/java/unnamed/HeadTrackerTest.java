package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The 3DoF fusion: tilt drift is pulled back to gravity and gaps are not integrated. */
public final class HeadTrackerTest {
    private static final float G = 9.81f;

    private static long run(HeadTracker tracker, long start, int steps, float[] gyro, float[] accel) {
        long t = start;
        for (int i = 0; i < steps; i++) {
            t += 1_000_000L;
            tracker.update(gyro, accel, t);
        }
        return t;
    }

    private static double yawDegrees(float[] pose) {
        // Rotation about world up (y) only: q = (0, sin(a/2), 0, cos(a/2)).
        return Math.toDegrees(2 * Math.atan2(pose[4], pose[6]));
    }

    @Test
    public void gravityRemovesGyroBiasFromTilt() {
        HeadTracker tracker = new HeadTracker();
        // A 0.02 rad/s gyro bias about x, head level: without correction the tilt would drift
        // by about 6.9 degrees in 6 s.
        run(tracker, 0L, 6000, new float[] {0.02f, 0f, 0f}, new float[] {0f, G, 0f});
        float[] pose = tracker.headPose();
        double tilt = Math.toDegrees(2 * Math.asin(Math.min(1.0, Math.hypot(pose[3], pose[5]))));
        assertTrue("tilt " + tilt, tilt < 1.0);
    }

    @Test
    public void gapsAreNotIntegrated() {
        HeadTracker tracker = new HeadTracker();
        tracker.update(new float[] {0f, 1f, 0f}, new float[] {0f, G, 0f}, 1_000_000L);
        tracker.update(new float[] {0f, 1f, 0f}, new float[] {0f, G, 0f}, 2_000_000_000L);
        assertEquals(0.0, yawDegrees(tracker.headPose()), 0.01);
    }

    @Test
    public void firstTiltedSampleLevelsToGravity() {
        HeadTracker tracker = new HeadTracker();
        // Head rolled 30 degrees: the first sample sets the tilt, so the up predicted from the
        // orientation (R^T * (0, 1, 0)) must be the measured up.
        float ax = (float) Math.sin(Math.toRadians(30));
        float ay = (float) Math.cos(Math.toRadians(30));
        tracker.update(new float[] {0f, 0f, 0f}, new float[] {ax * G, ay * G, 0f}, 1_000_000L);
        float[] q = tracker.orientation;
        assertEquals(ax, 2f * (q[0] * q[1] + q[3] * q[2]), 1e-4f);
        assertEquals(ay, 1f - 2f * (q[0] * q[0] + q[2] * q[2]), 1e-4f);
    }
}
