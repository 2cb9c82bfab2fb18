package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.util.AtomicFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The receiver's auth rules against the stand-in phone on loopback port 57209: PIN pairing
 * then the trusted path, and the trusted path's refusal before pairing (a wrong PIN is in
 * CarlinkJobTest). Without AndroidKeyStore the
 * receiver keeps its key in the app's no-backup files.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class CarlinkAuthTest {
    private CryptoContext store;
    private CarlinkPhone phone;
    private volatile AuthConfirmEvent confirmed;

    @Before
    public void setUp() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getNoBackupFilesDir();
        store = new CryptoContext(0, (Object) new AtomicFile(new File(dir, "carlink-receiver-id")),
                (Object) new AtomicFile(new File(dir, "carlink-paired-phone")));
        phone = new CarlinkPhone();
    }

    @After
    public void tearDown() {
        phone.close();
    }

    /** One auth connection: the receiver reads up to four frames, as the session's accept loop does. */
    private boolean run(String receiverPin, String phonePin) throws Exception {
        confirmed = null;
        try (ServerSocket server = new ServerSocket(57209, 1, InetAddress.getLoopbackAddress())) {
            Thread receiver = new Thread(() -> {
                try (Socket socket = server.accept()) {
                    FlagHolder flag = new FlagHolder();
                    DataInputStream in = new DataInputStream(socket.getInputStream());
                    CarLinkSession session = new CarLinkSession(new DispatchFunction(4, new DataOutputStream(socket.getOutputStream())),
                            receiverPin, store, new HevcDecoderSelector(null, 1920, 1080, 60, false),
                            socket.getInetAddress().getHostAddress(), event -> {
                                flag.enabled = true;
                                confirmed = event;
                            });
                    for (int frames = 0; frames < 4 && !flag.enabled; frames++) {
                        session.handleAuthFrame(BluetoothSupport.readFrame(in));
                    }
                } catch (Exception ignored) {
                    // The phone hung up.
                }
            });
            receiver.start();
            boolean done = phone.authenticate("127.0.0.1", phonePin);
            receiver.join(10000);
            return done;
        }
    }

    @Test
    public void anUnknownPhoneIsAskedForThePin() throws Exception {
        assertFalse(run("123456", null));
        assertEquals(1, phone.lastError);
    }

    @Test
    public void aPairedPhoneSkipsThePin() throws Exception {
        // PIN pairing agrees on the key and stores the phone; the next run needs no PIN.
        assertTrue(run("123456", "123456"));
        assertEquals("127.0.0.1", confirmed.ip);
        assertEquals(4, confirmed.resolution);
        assertArrayEquals(phone.sessionKey, confirmed.key);
        assertEquals("1920_1080_240_0_0/4", phone.display);
        assertEquals(64 + phone.peerId.length, ((AtomicFile) store.secondary).readFully().length);
        assertTrue(run("999999", null));
        assertArrayEquals(phone.sessionKey, confirmed.key);
    }
}
