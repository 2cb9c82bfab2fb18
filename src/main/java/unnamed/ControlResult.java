package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the control protocol (ControlChannelSession) of one link and turns its outputs into the messages the
 * wireless session (toMessages, of) or the receiver session (toItems) acts on. A null output (the
 * protocol refused the call and logged why) becomes an empty list.
 */
public final class ControlResult {
    public final ControlChannelSession protocol;
    public final ControlChannelSession control;

    public ControlResult(ControlChannelSession protocol) {
        this.protocol = protocol;
        this.control = protocol;
    }

    public static ArrayList of(List outputs) {
        return toMessages(outputs);
    }

    /** Outputs of the Bluetooth control link, as wireless-session messages. */
    public static ArrayList toMessages(List outputs) {
        ArrayList messages = new ArrayList();
        if (outputs == null) {
            return messages;
        }
        for (Object o : outputs) {
            if (o instanceof Message2) {
                messages.add(o);
            } else if (o instanceof SendCommand) {
                messages.add(new DataPacket(((SendCommand) o).payload));
            } else if (o instanceof SessionReadyEvent) {
                messages.add(new ReadyFlag(true));
            } else if (o instanceof TimeoutEvent) {
                messages.add(TimeoutMarker.HANDSHAKE_TIMEOUT);
            } else if (o instanceof SocketOpenRequest) {
                SocketOpenRequest request = (SocketOpenRequest) o;
                // A clear bit 0 in the request flags asks for RFCOMM rather than TCP.
                messages.add(new SocketRequest2(request.channelId, new String(request.tag, java.nio.charset.StandardCharsets.UTF_8),
                        (request.version & 1) == 0, request));
            } else if (o instanceof NegotiationEvent) {
                NegotiationEvent request = (NegotiationEvent) o;
                // The request carries only a Wi-Fi capability (TLV 3): it asks for the Wi-Fi data channel.
                messages.add(new NegotiationRequest(new NegotiationHeader(request.flags), request.capability, 3));
            } else if (o instanceof ConnectionInfoEvent) {
                ConnectionInfoEvent result = (ConnectionInfoEvent) o;
                Integer code = result.result;
                messages.add(new NegotiationReply(code != null && code.intValue() == 1,
                        code != null ? code.intValue() : 0xff, result.value));
            } else if (o instanceof MacAddressEvent) {
                messages.add(new MacMessage(((MacAddressEvent) o).mac));
            } else if (o instanceof NoMacEvent) {
                // The phone answered the MAC query with "busy".
                messages.add(TimeoutMarker.BUSY);
            } else if (o instanceof SocketRequestRejected) {
                messages.add(new NotifyMessage(o.toString()));
            } else {
                messages.add(new NotifyMessage(String.valueOf(o)));
            }
        }
        return messages;
    }

    /** Outputs of the Wi-Fi control connection, as receiver-session items. */
    public static ArrayList toItems(List outputs) {
        ArrayList items = new ArrayList();
        if (outputs == null) {
            return items;
        }
        for (Object o : outputs) {
            if (o instanceof NearbyItem) {
                items.add(o);
            } else if (o instanceof SendCommand) {
                items.add(new NearbyFrame(((SendCommand) o).payload));
            } else if (o instanceof SocketOpenRequest) {
                items.add(new SocketRequest((SocketOpenRequest) o));
            } else if (o instanceof TimeoutEvent) {
                items.add(NearbyClosed.TIMEOUT);
            } else if (o instanceof ControlCloseEvent) {
                items.add(NearbyClosed.INSTANCE);
            } else if (o instanceof SessionReadyEvent) {
                items.add(new NearbyStatus(o));
            } else {
                items.add(new NearbyLog(String.valueOf(o)));
            }
        }
        return items;
    }

    @Override
    public String toString() {
        return "ControlResult(" + protocol + ")";
    }
}
