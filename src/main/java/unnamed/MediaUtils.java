/*
 * Static wrappers around Android platform calls: reading and removing MediaFormat keys, building
 * an ICU transliterator, a codec PerformancePoint and Wi-Fi P2P config builders, and turning on
 * TLS session tickets for an SSLSocket. Each method makes one platform call, or none for the two
 * empty methods, and keeps no state.
 */
package unnamed;

import android.icu.text.Transliterator;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ssl.SSLSockets;
import android.net.wifi.p2p.WifiP2pConfig;

import javax.net.ssl.SSLSocket;

public abstract class MediaUtils {
    public static final int getColorFormat(MediaFormat mediaFormat) {
        // Returns 0 when the format has no color-format entry; color-standard and crop-left below
        // use the same default.
        return mediaFormat.getInteger("color-format", 0);
    }

    public static final int getColorStandard(MediaFormat mediaFormat) {
        return mediaFormat.getInteger("color-standard", 0);
    }

    public static final Transliterator createHanLatinTransliterator() {
        // The chain runs left to right: Han characters to Latin, Latin to plain ASCII, then
        // lowercase.
        Transliterator transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII; Any-Lower");
        return transliterator;
    }

    public static final void noopHook() {
    }

    public static final void noop() {
    }

    public static final MediaCodecInfo.VideoCapabilities.PerformancePoint createPerformancePoint(int width, int height, int frameRate) {
        // The point describes width by height at frameRate frames per second, for comparison
        // against a codec's supported points.
        MediaCodecInfo.VideoCapabilities.PerformancePoint point = new MediaCodecInfo.VideoCapabilities.PerformancePoint(width, height, frameRate);
        return point;
    }

    /** Loads WifiP2pConfig.Builder (API 29) before newWifiP2pConfigBuilder first builds one. */
    public static final void prepareConfigBuilder() {
        WifiP2pConfig.Builder.class.getName();
    }

    public static final WifiP2pConfig.Builder newWifiP2pConfigBuilder() {
        WifiP2pConfig.Builder builder = new WifiP2pConfig.Builder();
        return builder;
    }

    public static final void removeHdrStaticInfo(MediaFormat mediaFormat) {
        mediaFormat.removeKey("hdr-static-info");
    }

    public static final void removeColorFormat(MediaFormat mediaFormat) {
        mediaFormat.removeKey("color-format");
    }

    public static final void enableSessionTickets(SSLSocket socket) {
        SSLSockets.setUseSessionTickets(socket, true);
    }

    public static final int getCropLeft(MediaFormat format) {
        return format.getInteger("crop-left", 0);
    }

    /** A builder for a group with its own name, passphrase and frequency (API 29+). */
    public static android.net.wifi.p2p.WifiP2pConfig.Builder newConfigBuilder() {
        return new android.net.wifi.p2p.WifiP2pConfig.Builder();
    }
}
