package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;

import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The game-stream host client: app lists and plain requests against a loopback host. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public final class GameStreamClientTest {
    @Test
    public void appListGivesEachAppsTitleAndId() throws Exception {
        LinkedList<AppInfo2> apps = SessionQuitter.parseAppList(new StringReader(
                "<root status_code=\"200\"><App><AppTitle>Desktop</AppTitle><ID>1</ID></App>"
                        + "<App><ID>881448767</ID><AppTitle>Steam</AppTitle></App></root>"));
        assertEquals(2, apps.size());
        assertEquals("Desktop", apps.get(0).name);
        assertEquals(1, apps.get(0).id);
        assertEquals("Steam", apps.get(1).name);
        assertEquals(881448767, apps.get(1).id);
    }

    @Test
    public void requestsCarryTheClientIdAndMap404ToFileNotFound() throws Exception {
        HttpServer host = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        host.createContext("/applist", exchange -> {
            byte[] body = exchange.getRequestURI().getQuery().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        host.start();
        try {
            UiHelper identity = new UiHelper(RuntimeEnvironment.getApplication());
            SessionQuitter client = new SessionQuitter(new Address("127.0.0.1", 1), 1, null, identity);
            String base = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
            assertEquals("uniqueid=" + identity.id, client.requestString(base, client.clientParams(false), "applist", null));
            try {
                client.requestString(base, client.clientParams(false), "missing", null);
                fail("404 must be FileNotFoundException");
            } catch (FileNotFoundException expected) {
                // the host has no such path
            }
        } finally {
            host.stop(0);
        }
    }
}
