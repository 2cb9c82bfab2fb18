package unnamed;

/** Checks and reads the replies of XREAL IMU commands. */
public final class EcInitializer {
    private EcInitializer() {
    }

    /** A reply acknowledges its command when present and, if it has a status byte, that byte is 0. */
    public static void checkAck(byte[] reply) {
        if (reply == null || (reply.length > 0 && reply[0] != 0)) {
            throw new IllegalStateException("IMU command not acknowledged"
                    + (reply == null ? "" : ": status " + (reply[0] & 255)));
        }
    }

    /** The little-endian int at the start of a reply. */
    public static int readInt(byte[] reply) {
        if (reply == null || reply.length < 4) {
            throw new IllegalStateException("IMU reply too short for an int");
        }
        return (reply[0] & 255) | (reply[1] & 255) << 8 | (reply[2] & 255) << 16 | (reply[3] & 255) << 24;
    }

    /** Checks a signer's key against the crypto constraints in force (DigestDefaults). */
    public static void checkProperties(String algorithm, Object key, boolean forSigning) {
        DigestDefaults.checkConstraints();
    }

    /**
     * A device orientation report from a (w, x, y, z) quaternion, normalised; null when a
     * component is not finite or the quaternion has no length.
     */
    public static QuaternionReport fromQuaternion(long timestampNs, long hostTimestampNs, String format, byte[] raw,
            float[] wxyz) {
        double norm = 0;
        for (float v : wxyz) {
            if (!Float.isFinite(v)) {
                return null;
            }
            norm += (double) v * v;
        }
        norm = Math.sqrt(norm);
        if (norm == 0) {
            return null;
        }
        float[] unit = new float[4];
        for (int i = 0; i < 4; i++) {
            unit[i] = (float) (wxyz[i] / norm);
        }
        return new QuaternionReport(timestampNs, hostTimestampNs, format, raw, unit);
    }
}
