/*
 * Looks up four methods on the given socket class once, in the constructor, so a class lacking any
 * of them fails there with NoSuchMethodException. Each call then checks that the socket is an
 * instance of that class and otherwise does nothing or returns null. Reflection errors after that
 * become AssertionError.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.net.ssl.SSLSocket;

/** Sets session tickets, SNI and ALPN on the platform's OpenSSLSocketImpl sockets by reflection. */
public final class OpenSslSocketAdapter implements TlsSocketAdapter {
    public final Class socketClass;
    public final Method setUseSessionTickets;
    public final Method setHostname;
    public final Method getAlpnSelectedProtocol;
    public final Method setAlpnProtocols;

    public OpenSslSocketAdapter(Class socketClass) throws NoSuchMethodException {
        this.socketClass = socketClass;
        // getDeclaredMethod finds only methods declared on this exact class, not inherited ones,
        // unlike the getMethod lookups below.
        setUseSessionTickets = socketClass.getDeclaredMethod("setUseSessionTickets", boolean.class);
        setHostname = socketClass.getMethod("setHostname", String.class);
        getAlpnSelectedProtocol = socketClass.getMethod("getAlpnSelectedProtocol");
        setAlpnProtocols = socketClass.getMethod("setAlpnProtocols", byte[].class);
    }

    @Override
    public boolean isSupported(SSLSocket socket) {
        return socketClass.isInstance(socket);
    }

    @Override
    public String selectProtocol(SSLSocket socket) {
        if (!isSupported(socket)) {
            return null;
        }
        try {
            byte[] protocol = (byte[]) getAlpnSelectedProtocol.invoke(socket);
            // The selected protocol arrives as bytes and is decoded as UTF-8; null stays null.
            return protocol != null ? new String(protocol, StandardCharsets.UTF_8) : null;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Override
    public boolean isAvailable() {
        // An instance exists only after the constructor found all four methods.
        return true;
    }

    @Override
    public void configure(SSLSocket socket, String hostname, List protocols) {
        if (!isSupported(socket)) {
            return;
        }
        try {
            setUseSessionTickets.invoke(socket, true);
            if (hostname != null) {
                setHostname.invoke(socket, hostname);
            }
            // ALPN wire format: each protocol name prefixed by its length byte.
            ByteArrayOutputStream alpn = new ByteArrayOutputStream();
            // Example: ["h2", "http/1.1"] gives bytes 2 'h' '2' 8 'h' 't' 't' 'p' '/' '1' '.' '1'.
            for (Object protocol : protocols) {
                byte[] name = protocol.toString().getBytes(StandardCharsets.UTF_8);
                alpn.write(name.length);
                alpn.write(name, 0, name.length);
            }
            setAlpnProtocols.invoke(socket, alpn.toByteArray());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
