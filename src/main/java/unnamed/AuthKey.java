package unnamed;

import java.util.Arrays;

/** A key that identifies a service in the trust store; equal when the bytes are equal. */
public final class AuthKey {
    public final byte[] bytes;

    public AuthKey(byte[] bytes) {
        this.bytes = Arrays.copyOf(bytes, bytes.length);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AuthKey && Arrays.equals(bytes, ((AuthKey) other).bytes);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(bytes);
    }

    @Override
    public String toString() {
        return "AuthKey(" + bytes.length + " 字节)";
    }
}
