package unnamed;

/**
 * Base of the speaker session events, which tell their kind apart by type, and home of shared
 * static helpers.
 */
public abstract class ECFieldPoint {
    public final int type;

    public ECFieldPoint(int type) {
        this.type = type;
    }

    /** Monotonic milliseconds, the clock every session deadline is measured on. */
    public static long currentMillis() {
        return System.nanoTime() / 1000000L;
    }

    /** "SimpleName：message", or the simple name alone when there is no message. */
    public static String describe(Throwable t) {
        String message = t.getMessage();
        return t.getClass().getSimpleName() + (message != null ? "：" + message : "");
    }

    /** The output settings the launcher and the player share (display, rotation, stereo flag). */
    public static android.content.SharedPreferences outputPreferences(android.content.Context context) {
        return context.getSharedPreferences("arctrl_moonlight_output", 0);
    }

    /** Lower-case hex SHA-256 of a file; flags (may be null) is checked between 1 MiB chunks. */
    public static String sha256(java.io.File file, ClosedFlagSet flags) throws java.io.IOException, java.security.NoSuchAlgorithmException {
        java.security.MessageDigest digest = java.security.MessageDigest.getInstance("SHA-256");
        try (java.io.InputStream in = new java.io.FileInputStream(file)) {
            byte[] buffer = new byte[1048576];
            int n;
            while ((n = in.read(buffer)) != -1) {
                if (flags != null) {
                    flags.checkNotClosed();
                }
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }

    /** A download label as shown in the progress text. */
    public static String shortLabel(String label) {
        return label.trim();
    }

    /** A render-thread result that is a Failure rethrows its cause here. */
    public static void validateFrame(Object result) {
        if (result instanceof Failure) {
            ECFieldPoint.<RuntimeException>sneakyThrow(((Failure) result).cause);
        }
    }

    /** An alias-name map needs both its JSON settings and the descriptor it is built for. */
    public static void validate(ElementMeta meta, EnumDescriptor descriptor) {
        java.util.Objects.requireNonNull(meta, "meta");
        java.util.Objects.requireNonNull(descriptor, "descriptor");
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> void sneakyThrow(Throwable t) throws T {
        throw (T) t;
    }

    /** Shared empty arrays for maps that hold nothing yet. */
    public static final int[] EMPTY_INTS = new int[0];
    public static final Object[] EMPTY_OBJECTS = new Object[0];

    /**
     * Replaces the file's text all at once: written to a sibling temp file first, then renamed,
     * so a crash leaves the old or the new text, never half of one.
     */
    public static void writeFile(java.io.File file, String text) throws java.io.IOException {
        java.io.File tmp = new java.io.File(file.getPath() + ".tmp");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(tmp)) {
            out.write(text.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            out.getFD().sync();
        }
        if (!tmp.renameTo(file)) {
            tmp.delete();
            throw new java.io.IOException("cannot replace " + file);
        }
    }

    public static boolean isIpv4Address(String text) {
        return DigitsKt.isIpv4Address(text);
    }

    /**
     * Walks ADTS frames from offset: the number of bytes if whole frames fill data[offset,
     * offset + length) exactly, else -1.
     */
    public static int scanFrames(int offset, int length, byte[] data) {
        int end = offset + length;
        if (length <= 0 || end > data.length) {
            return -1;
        }
        int position = offset;
        while (position < end) {
            if (end - position < 7 || (data[position] & 0xff) != 0xff || (data[position + 1] & 0xf6) != 0xf0) {
                return -1;
            }
            int frame = (data[position + 3] & 0x03) << 11 | (data[position + 4] & 0xff) << 3 | (data[position + 5] & 0xe0) >>> 5;
            if (frame < 7) {
                return -1;
            }
            position += frame;
        }
        return position == end ? length : -1;
    }

    /**
     * The HiCar trust store kept in file (written by serialize). A missing file is an empty store;
     * an unreadable or broken one is set aside as file + ".bad" and the store starts empty.
     */
    public static CryptoContext fromFile(java.io.File file) {
        java.util.ArrayList identities = new java.util.ArrayList();
        java.util.ArrayList peers = new java.util.ArrayList();
        if (file.exists()) {
            try {
                String text = new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
                JsonObject json = BluetoothAddressStore.parseObject(text, "信任库");
                for (ObjectHolder item : ((JsonArray) json.get("identities")).items) {
                    JsonObject o = (JsonObject) item;
                    identities.add(new LocalIdentity(new AuthKey(trustBytes(o, "key")), trustBytes(o, "authId"), trustBytes(o, "seed")));
                }
                for (ObjectHolder item : ((JsonArray) json.get("peers")).items) {
                    JsonObject o = (JsonObject) item;
                    peers.add(new TrustedPeer(new AuthKey(trustBytes(o, "key")), trustBytes(o, "peerId"), trustBytes(o, "publicKey"),
                            BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(o, "kind")),
                            BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(o, "flags"))));
                }
            } catch (Exception e) {
                android.util.Log.w("HicarPlayer", "HiCar trust store unreadable, starting empty: " + describe(e));
                identities.clear();
                peers.clear();
                file.renameTo(new java.io.File(file.getPath() + ".bad"));
            }
        }
        return new CryptoContext(file, new TrustSnapshot(identities, peers));
    }

    private static byte[] trustBytes(JsonObject o, String field) {
        String text = BluetoothAddressStore.getString(o, field);
        byte[] bytes = text != null ? BluetoothAddressStore.decodeHex(4096, text) : null;
        if (bytes == null) {
            throw new IllegalArgumentException("信任库字段 " + field + " 不对");
        }
        return bytes;
    }

    /**
     * Applies the One display policy and reads it back; a read-back that differs fails. Returns
     * the read-back for the log.
     */
    public static String apply(DisplayControls controls, boolean lowPersistence, java.util.function.BooleanSupplier cancelled) {
        RadixChecker.throwIfCancelled(cancelled);
        controls.setLowPersistence(lowPersistence);
        boolean readBack = controls.isLowPersistence();
        if (readBack != lowPersistence) {
            throw new IllegalStateException("One display low persistence read back " + readBack);
        }
        return "One display lowPersistence=" + readBack;
    }
}
