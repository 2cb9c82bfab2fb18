/*
 * Drives X1BinderAcceptorService through a ConnectorOrAcceptorProxy under Robolectric, with
 * anonymous ConnectorCallback and ConnectorOrAcceptorStub objects acting as the remote caller. The
 * SDK service is started first and destroyed at the end, and the assertions show that a connect to
 * TARGET succeeds only while it runs. A successful connect registers an X1BinderConnection in
 * X1DefaultClients.connections under the id passed to the caller's acceptor. Sending on that
 * connection reaches the caller's transport on the caller's own binder id, and a close from the
 * caller removes the map entry.
 */
package com.nortevo.arctrl.arglasslib3dof;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import unnamed.ConnectorCallback;
import unnamed.ConnectorOrAcceptor;
import unnamed.ConnectorOrAcceptorProxy;
import unnamed.ConnectorOrAcceptorStub;
import unnamed.IRemoteTransport;

/** J8: the SDK service process starts, the acceptor answers a bind and a connect transaction, a message reaches the caller, a close drops the route. */
@RunWith(RobolectricTestRunner.class)
public final class X1BinderAcceptorServiceTest {

    @Test
    public void answersABindAndATransactionFromAStandInCaller() throws Exception {
        // The SDK service has to be running before any connect; its destroy at the end is what the
        // final refused connect checks.
        ServiceController<X1SdkService> sdk = Robolectric.buildService(X1SdkService.class).create().startCommand(0, 1);

        // The binder returned by onBind is the remote end that the proxy transacts with.
        IBinder binder = Robolectric.buildService(X1BinderAcceptorService.class).create().get().onBind(new Intent());
        assertNotNull(binder);

        // The stand-in caller: its transport records what the app sends, its acceptor learns the
        // connection id and the app's endpoint.
        List<byte[]> received = new ArrayList<>();
        // Starts at -1, so the later check for 7 shows that a message really arrived.
        AtomicInteger receivedChannel = new AtomicInteger(-1);
        ConnectorCallback callerTransport = new ConnectorCallback() {
            @Override
            public void sendRecvClose(int channel) {
            }

            @Override
            public void sendRecvFd(int channel, ParcelFileDescriptor pfd, byte[] initialData) {
            }

            @Override
            public void sendRecvMessage(int channel, byte[] data) {
                receivedChannel.set(channel);
                received.add(data);
            }
        };
        // Filled by the acceptor callback with the connection id the service chose and the
        // transport the app uses to send a close.
        AtomicInteger givenId = new AtomicInteger();
        AtomicReference<IRemoteTransport> appEndpoint = new AtomicReference<>();
        ConnectorOrAcceptorStub callerAcceptor = new ConnectorOrAcceptorStub() {
            @Override
            public boolean connectOrAccept(byte[] targetName, int remoteBinderId, IRemoteTransport connector,
                    ConnectorOrAcceptor acceptor) {
                givenId.set(remoteBinderId);
                appEndpoint.set(connector);
                return true;
            }
        };

        ConnectorOrAcceptorProxy proxy = new ConnectorOrAcceptorProxy();
        proxy.remote = binder;
        // A target name other than TARGET is refused; 7 is the caller's own binder id for the
        // accepted connect that follows.
        assertFalse(proxy.connectOrAccept("nobody".getBytes(StandardCharsets.UTF_8), 7, callerTransport, callerAcceptor));
        assertTrue(proxy.connectOrAccept(X1DefaultClients.TARGET.getBytes(StandardCharsets.UTF_8), 7, callerTransport,
                callerAcceptor));
        int id = givenId.get();
        // AtomicInteger starts at 0, so a positive id shows the acceptor was called with a real
        // connection id.
        assertTrue(id > 0);
        assertNotNull(appEndpoint.get());

        // App to caller: sent on the caller's own id.
        X1BinderConnection connection = X1DefaultClients.connections.get(id);
        // The message comes back on channel 7, the remoteBinderId the caller gave, not on the
        // service-side id.
        connection.send("hello".getBytes(StandardCharsets.UTF_8));
        assertEquals(7, receivedChannel.get());
        assertArrayEquals("hello".getBytes(StandardCharsets.UTF_8), received.get(0));

        // The caller closes: the route drops the connection.
        appEndpoint.get().sendRecvClose(id);
        // A close sent through the app's endpoint with the service-side id removes the connection
        // from the shared map.
        assertNull(X1DefaultClients.connections.get(id));

        // A caller whose acceptor refuses the answer is told the connect failed.
        ConnectorOrAcceptorStub refusingAcceptor = new ConnectorOrAcceptorStub() {
            @Override
            public boolean connectOrAccept(byte[] targetName, int remoteBinderId, IRemoteTransport connector,
                    ConnectorOrAcceptor acceptor) {
                return false;
            }
        };
        // Even with TARGET, the connect reports false when the caller's acceptor returns false.
        assertFalse(proxy.connectOrAccept(X1DefaultClients.TARGET.getBytes(StandardCharsets.UTF_8), 8, callerTransport,
                refusingAcceptor));

        // Destroying the SDK service stops the acceptor listening, which the next assert checks.
        sdk.destroy();
        // Stopped listening: a new connect is refused.
        assertFalse(proxy.connectOrAccept(X1DefaultClients.TARGET.getBytes(StandardCharsets.UTF_8), 9, callerTransport,
                callerAcceptor));
    }
}
