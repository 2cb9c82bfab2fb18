/*
 * Groups mutable connection and stream settings, such as server address and port, certificate,
 * secret key, resolution, frame rate, bitrate and HDR flag, in one plain holder with no behavior
 * and no validation.
 */
package unnamed;

import com.limelight.Game;

import java.security.cert.X509Certificate;

import javax.crypto.SecretKey;

public final class SessionState2 {
    public Address session;
    public int serverPort;
    public boolean connected;
    public X509Certificate certificate;
    public ClientInfo clientInfo;
    public Game game;
    public SecretKey secretKey;
    public int bitrate;
    public String host;
    public String address;
    public int packetSize;
    public String appName;
    public int width;
    public int height;
    public boolean hdrEnabled;
    public int fps;
    public int flags;
    public int sequence;
}
