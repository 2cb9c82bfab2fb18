/*
 * Validates and stores the settings for a direct Wi-Fi link between a phone and a car unit: IPv4
 * addresses, SSID, BSSID, password, channel frequency and port. The constructor strips one pair of
 * surrounding quotes from the SSID and lowercases the BSSID, then checks the fields in a fixed
 * order, logging a message and stopping at the first failure. toString leaves out the network name
 * and the password.
 */
package unnamed;

import java.util.Locale;

public final class WifiConnectionInfo {
    /**
     * Matches only lowercase hex pairs, which is why the BSSID is lowercased before it is checked.
     */
    public static final RegexMatcher BSSID_PATTERN = new RegexMatcher("[0-9a-f]{2}(:[0-9a-f]{2}){5}");
    
    public final String carIp;
    public final int frequency;
    public final String phoneIp;
    public final int port;
    public final String bssid;
    public final String password;
    public final String ssid;

    public WifiConnectionInfo(String phoneIp, String ssid, String bssid, String password, String carIp, int frequency, int port) {
        // getClass rejects a null SSID, BSSID or password with NullPointerException before any
        // field is set.
        ssid.getClass();
        bssid.getClass();
        password.getClass();
        
        this.phoneIp = phoneIp;
        this.password = password;
        this.frequency = frequency;
        this.port = port;
        this.carIp = carIp;
        
        String trimmedSsid = ssid;
        // Strips exactly one pair of enclosing double quotes, so "\"MyNet\"" becomes MyNet; a lone
        // quote is kept because the length must be at least 2.
        if (ssid.length() >= 2 && ssid.length() > 0 && TextUtils2.charEquals(ssid.charAt(0), '\"', false) && ssid.length() > 0 && TextUtils2.charEquals(ssid.charAt(ssid.length() - 1), '\"', false)) {
            trimmedSsid = ssid.substring(1, ssid.length() - 1);
        }
        
        this.ssid = trimmedSsid;
        // Locale.ROOT keeps lowercasing independent of the device locale.
        String lowerBssid = bssid.toLowerCase(Locale.ROOT);
        lowerBssid.getClass();
        this.bssid = lowerBssid;
        
        if (!ECFieldPoint.isIpv4Address(this.phoneIp)) {
            Logger2.error("手机 IP 不是 IPv4 地址");
            throw null;
        }
        if (!ECFieldPoint.isIpv4Address(this.carIp)) {
            Logger2.error("车机 IP 不是 IPv4 地址");
            throw null;
        }
        // Two valid IPv4 strings that are equal are still rejected.
        if (this.phoneIp.equals(this.carIp)) {
            Logger2.error("手机 IP 不能和车机 IP 相同");
            throw null;
        }
        // Checked after trimming, so an SSID given as just two quotes ends up empty and fails
        // here.
        if (this.ssid.length() <= 0) {
            Logger2.error("网络名不能为空");
            throw null;
        }
        
        // Rejects DEL (127) and any character ordered below a space; characters above 127, such as
        // non-ASCII letters, pass this loop.
        for (int i = 0; i < this.ssid.length(); i++) {
            char c = this.ssid.charAt(i);
            if (StringUtils.compareChars(c, ' ') < 0 || c == 127) {
                Logger2.error("网络名不能含换行等控制字符");
                throw null;
            }
        }
        
        // The ## sequence is refused in the SSID here and in the password further down.
        if (TextUtils2.contains(this.ssid, "##", false)) {
            Logger2.error("网络名不能含 ##");
            throw null;
        }
        if (!BSSID_PATTERN.matches(this.bssid)) {
            Logger2.error("BSSID 应为 aa:bb:cc:dd:ee:ff");
            throw null;
        }

        // A passphrase is 8..63 printable ASCII characters; otherwise it must be 64 hex digits.
        int passLen = this.password.length();
        // passValid becomes true only for lengths 8 to 63 in which every character lies between 32
        // and 126; a 10-character phrase that contains a tab fails.
        boolean passValid = false;
        if (8 <= passLen && passLen < 64) {
            int i = 0;
            while (i < this.password.length()) {
                char c = this.password.charAt(i);
                if (' ' > c || c >= 127) {
                    break;
                }
                i++;
            }
            passValid = i == this.password.length();
        }
        
        // A phrase that failed is rejected unless its length is exactly 64; lengths 7 or 65 stop
        // here, while a 64-character string goes on to the hex test.
        if (!passValid && this.password.length() != 64) {
            Logger2.error("密码应为 8～63 个可打印 ASCII 字符，或 64 位十六进制");
            throw null;
        }

        if (!passValid) {
            // Every one of the 64 characters must be 0-9, a-f or A-F; unlike the BSSID check,
            // mixed case is accepted.
            int j = 0;
            while (j < this.password.length()) {
                char c = this.password.charAt(j);
                char compareVal = '0';
                // c < '0' + 10 bounds the digits at '9'; the same pattern below limits letters to
                // 'a'..'f' and 'A'..'F'.
                if ('0' <= c && c < compareVal + 10) {
                    j++;
                } else {
                    compareVal = 'a';
                    if ('a' <= c && c < compareVal + 6) {
                        j++;
                    } else {
                        compareVal = 'A';
                        if (compareVal <= c && c < compareVal + 6) {
                            j++;
                        } else {
                            Logger2.error("密码应为 8～63 个可打印 ASCII 字符，或 64 位十六进制");
                            throw null;
                        }
                    }
                }
            }
        }
        
        // Applies to both password forms, though a valid hex string can never contain #.
        if (TextUtils2.contains(this.password, "##", false)) {
            Logger2.error("密码不能含 ##");
            throw null;
        }
        
        // A null from mapCode means the frequency is not a recognized 2.4 GHz or 5 GHz channel.
        if (ChannelPlan.mapCode(this.frequency) == null) {
            Logger2.illegalArgument(StringConcat.ofNumber(this.frequency, "频率不是 2.4 GHz 或 5 GHz 的信道: "));
            throw null;
        }
        
        // Accepts 1 to 65535; port 0 is rejected.
        if (1 > this.port || this.port >= 65536) {
            Logger2.illegalArgument(StringConcat.ofNumber(this.port, "端口必须在 1～65535 之间: "));
            throw null;
        }
    }

    @Override
    public final String toString() {
        // Shows only the frequency, car IP and port, so the SSID and password never appear in the
        // string.
        return "WifiConnectionInfo(DIRECT, " + this.frequency + " MHz, 车机 " + this.carIp + ":" + this.port + "，网络名与密码不显示)";
    }
}
