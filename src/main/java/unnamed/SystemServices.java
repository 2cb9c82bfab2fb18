/*
 * Static one-call wrappers over Android framework APIs: system service lookups, a permission
 * check, an AudioTrack builder and a keystore key spec builder. The service getters return Object,
 * so callers cast the result to the manager type.
 */
package unnamed;

import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.hardware.input.InputManager;
import android.hardware.usb.UsbManager;
import android.media.AudioTrack;
import android.net.ConnectivityManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.security.keystore.KeyGenParameterSpec;

import com.limelight.Game;
import com.nortevo.arctrl.receiver.ReceiverApplication;
import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;

public abstract class SystemServices {
    public static Object getConnectivityService(Context context) {
        return context.getSystemService(ConnectivityManager.class);
    }

    public static Object getWifiP2pService(ReceiverPlayerActivity receiverPlayerActivity) {
        return receiverPlayerActivity.getSystemService(WifiP2pManager.class);
    }

    public static int checkCameraPermission(Context context) {
        // Returns PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1).
        return context.checkSelfPermission("android.permission.CAMERA");
    }

    public static AudioTrack.Builder newAudioTrackBuilder() {
        return new AudioTrack.Builder();
    }

    public static AudioTrack.Builder setTransferModeStream(AudioTrack.Builder builder) {
        // 1 is AudioTrack.MODE_STREAM, in which audio is written to the track while it plays.
        return builder.setTransferMode(1);
    }

    public static KeyGenParameterSpec.Builder newKeyGenSpecBuilder() {
        // Fixed key alias; purpose 4 is KeyProperties.PURPOSE_SIGN, so the key is made for
        // signing.
        return new KeyGenParameterSpec.Builder("carlink-receiver-auth", 4);
    }

    public static Object getUsbService(Context context) {
        return context.getSystemService(UsbManager.class);
    }

    public static Object getInputService(Game game) {
        return game.getSystemService(InputManager.class);
    }

    public static Object getBluetoothManagerFromApp(ReceiverApplication receiverApplication) {
        return receiverApplication.getSystemService(BluetoothManager.class);
    }

    public static Object getBluetoothManagerFromActivity(ReceiverPlayerActivity receiverPlayerActivity) {
        return receiverPlayerActivity.getSystemService(BluetoothManager.class);
    }

    public static void unbindProcessFromNetwork(ConnectivityManager connectivityManager) {
        // Passing null clears the process binding, so sockets go back to the default network.
        connectivityManager.bindProcessToNetwork(null);
    }

    public static Object getDisplayManager(Context context) {
        // Looked up by the service name string, unlike the class-based getters above.
        return context.getSystemService(Context.DISPLAY_SERVICE);
    }
}
