/*
 * Fixed pairing-failure reasons, as shared instances that hold their display text.
 */
package unnamed;

/** Fixed reasons a pairing ends without success. */
public final class ConnectReasons extends RadixChecker {
    public static final ConnectReasons USB_MISMATCH = new ConnectReasons("手机要走 USB 认证，这里是无线连接");
    public static final ConnectReasons NO_PAIRING = new ConnectReasons("本机没有这台手机的配对记录，手机也没要输配对码");

    public final String text;

    public ConnectReasons(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        // The text is returned bare, so ConnectEvent shows ConnectFailed(text) and
        // ConnectFailEvent shows the text after its prefix.
        return text;
    }
}
