// Stand-in HiCar phone, app side: serves the car data socket and answers the car's 528/529/532 messages from its own app list.
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live use (from HicarPhone once the device session is up): {@code int port = apps.listen();} then send the car
 * {@link #portNotice(int)} as a DMSDP channel message (channel 1, type 17); the car connects, and every frame it
 * sends is decrypted (the app's own car data framing, keyed with the pairing key the car stores), recorded in
 * {@link #received} and answered. {@code send(background(true))} pushes a 532 projection switch. Without a socket,
 * {@link #answer(DeviceData)} gives the replies to one message of the car.
 */
public final class HicarPhoneApps {
    /** The phone's apps, package to name, in the order the phone lists them. */
    public final Map<String, String> apps = new LinkedHashMap<>();
    /** PNG bytes of an app's icon, by package (apps without one are sent without AppIcon). */
    public final Map<String, byte[]> icons = new LinkedHashMap<>();
    /** The RespCode a launch is answered with (100000 is success); null leaves launches unanswered. */
    public Integer launchCode = 100000;
    /** What the car sent, decrypted: DeviceData(1, type, json). */
    public final List<DeviceData> received = Collections.synchronizedList(new ArrayList<>());
    private final CryptoContext cipher;
    private OutputStream toCar;

    public HicarPhoneApps(byte[] pairingKey) {
        cipher = new CryptoContext(pairingKey);
    }

    /** The DMSDP message that tells the car where the phone's car data socket listens. */
    public static byte[] portNotice(int port) {
        return ("{\"cmdId\":\"5\",\"port\":" + port + "}").getBytes(StandardCharsets.UTF_8);
    }

    /** Listens on any address for the car's one car data connection and serves it on a daemon thread. */
    public int listen() throws IOException {
        ServerSocket server = new ServerSocket(0);
        Thread thread = new Thread(() -> {
            try (ServerSocket s = server; Socket car = s.accept()) {
                synchronized (this) {
                    toCar = car.getOutputStream();
                }
                InputStream in = car.getInputStream();
                byte[] buffer = new byte[65536];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    KeyValueList frames = new KeyValueList(1);
                    cipher.decryptFrames(buffer, n, new DispatchTask2(10, frames));
                    for (Object frame : frames.items) {
                        for (DeviceData reply : answer((DeviceData) frame)) {
                            send(reply);
                        }
                    }
                }
            } catch (Exception e) {
                // The car closed the socket, or the session ended.
            }
        }, "hicar-phone-apps");
        thread.setDaemon(true);
        thread.start();
        return server.getLocalPort();
    }

    /** The 532 message that switches the phone's projection to the background (the car shows its app grid) or back. */
    public static DeviceData background(boolean background) throws JSONException {
        return message(532, new JSONObject().put("ProjectAction", new JSONObject().put("Background", background)));
    }

    /** Writes one message to the car as an encrypted car data frame. */
    public synchronized void send(DeviceData message) throws IOException {
        try {
            toCar.write(cipher.encryptFrame(message.type, message.data));
            toCar.flush();
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /**
     * The phone's replies to one message from the car: the whole list for a 528 request, the launch
     * result for a 529 request; receipts and the 532 answer are only recorded.
     */
    public List<DeviceData> answer(DeviceData fromCar) throws JSONException {
        received.add(fromCar);
        JSONObject request = new JSONObject(new String(fromCar.data, StandardCharsets.UTF_8));
        List<DeviceData> out = new ArrayList<>();
        if (fromCar.type == 528 && "all".equals(request.optString("RequestData"))) {
            out.add(appData("RequestAppResp", "default", list()));
        } else if (fromCar.type == 529 && launchCode != null) {
            out.add(message(529, new JSONObject().put("RequestAppResp", new JSONObject()
                    .put("AppPackage", request.getString("AppPackage")).put("RespCode", launchCode))));
        }
        return out;
    }

    /** The phone's apps as the 528 App array: package, name and the icon's bytes as signed ints. */
    public JSONArray list() throws JSONException {
        JSONArray list = new JSONArray();
        for (Map.Entry<String, String> app : apps.entrySet()) {
            JSONObject entry = new JSONObject().put("AppPackage", app.getKey()).put("AppName", app.getValue());
            byte[] icon = icons.get(app.getKey());
            if (icon != null) {
                JSONArray bytes = new JSONArray();
                for (byte b : icon) bytes.put((int) b);
                entry.put("AppIcon", bytes);
            }
            list.put(entry);
        }
        return list;
    }

    /** A 528 message: kind RequestAppResp (the answer to a request) or AppDataUpdate (pushed), with its action. */
    public static DeviceData appData(String kind, String action, JSONArray apps) throws JSONException {
        return message(528, new JSONObject().put(kind, new JSONObject().put("Action", action).put("App", apps)));
    }

    private static DeviceData message(int type, JSONObject json) {
        return new DeviceData(1L, type, json.toString().getBytes(StandardCharsets.UTF_8));
    }
}
