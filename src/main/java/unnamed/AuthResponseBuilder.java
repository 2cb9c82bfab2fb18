package unnamed;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The AuthResponse body as TLV fields, numbered like the request's: 1 version, 2 receiver authPk,
 * 3 its HMAC, 4 receiver ephemeral key, 5 signature, 6 receiver nonce, 8 error code (0 is
 * success), 10 selected mode, 11 display string. Empty byte fields and null numbers are left out;
 * the error code is always sent.
 */
public final class AuthResponseBuilder {
    public final byte[] authPk;
    public final byte[] authPkHmac;
    public final byte[] ephemeralKey;
    public final byte[] signature;
    public final byte[] nonce;
    public final int errorCode;
    public final Integer mode;
    public final Integer version;
    public final String display;

    public AuthResponseBuilder(byte[] authPk, byte[] authPkHmac, byte[] ephemeralKey, byte[] signature, byte[] nonce,
                               int errorCode, Integer mode, Integer version, String display) {
        this.authPk = authPk;
        this.authPkHmac = authPkHmac;
        this.ephemeralKey = ephemeralKey;
        this.signature = signature;
        this.nonce = nonce;
        this.errorCode = errorCode;
        this.mode = mode;
        this.version = version;
        this.display = display;
    }

    public byte[] build() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (version != null) out.writeBytes(MathUtils.encode(version, 1));
        byte[][] fields = {authPk, authPkHmac, ephemeralKey, signature, nonce};
        for (int i = 0; i < fields.length; i++) {
            if (fields[i].length != 0) out.writeBytes(MathUtils.encodeAttribute(i + 2, fields[i]));
        }
        out.writeBytes(MathUtils.encode(errorCode, 8));
        if (mode != null) out.writeBytes(MathUtils.encode(mode, 10));
        if (display != null) out.writeBytes(MathUtils.encodeAttribute(11, display.getBytes(StandardCharsets.UTF_8)));
        return out.toByteArray();
    }
}
