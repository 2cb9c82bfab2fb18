/*
 * Callback that carries an owner ConnectionState, an offset and a byte array into one of two
 * actions chosen by mode. Mode 0 passes the bytes and the offset to the negotiation's DMSDP
 * device, feeds the device's reply into the session, and hands the resulting events to the owner's
 * SessionHandler through enqueueAndDrain. Any other mode unboxes the callback value as a long and
 * forwards it to onWrite with the offset, the array and its length.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public final class DecodeFunction implements ContinuationCallback {

    public final int mode;

    public final int offset;

    public final ConnectionState owner;

    public final byte[] data;

    public DecodeFunction(ConnectionState owner, int offset, byte[] data, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.offset = offset;
        this.data = data;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;

        ConnectionState owner = this.owner;
        switch (mode) {
            case 0: {
                int offset = this.offset;
                SessionHandler handler = owner.bridge;
                byte[] data = this.data;

                WirelessSession session = (WirelessSession) handler.session;

                // Stays the shared empty list, unwrapped, when the wireless session is closed or
                // has no negotiation, so enqueueAndDrain is still called but with nothing.
                List evo = EmptyCollections.EMPTY_LIST;
                if (!session.closed) {
                    ReceiverSession session1 = session.negotiation;

                    if (session1 != null) {
                        if (!session1.closed) {
                            MultiWrapper runtimeDevice = session1.dmsdpSession;

                            if (runtimeDevice != null && !session1.closed) {
                                KeyValueList batch = new KeyValueList(1);

                                try {
                                    // Set before the device call so that the failure branches
                                    // below read DMSDP as the source, unless handleDmsdpMessages
                                    // has changed it.
                                    session1.currentSource = ConnectionKind.DMSDP;

                                    List result = runtimeDevice.sendDeviceMessage(offset, data);

                                    session1.handleDmsdpMessages(result, batch);

                                } catch (ProtocolException2 protocolException) {
                                    ConnectionKind source = session1.currentSource;
                                    String message2 = protocolException.getMessage();
                                    if (message2 == null) {
                                        message2 = "数据格式不对";
                                    }

                                    session1.shutdown(new FailureEvent2(source, message2), batch);
                                } catch (DataException dataException) {

                                    String message2 = dataException.getMessage();
                                    if (message2 == null) {
                                        message2 = "";
                                    }

                                    session1.shutdown(new ErrorResultEvent(message2, 1), batch);
                                } catch (Exception ex) {

                                    ConnectionKind source = session1.currentSource;
                                    String message2 = ex.getClass().getSimpleName();
                                    String detail = ex.getMessage();
                                    // For example, an IllegalStateException with message x becomes
                                    // IllegalStateException：x; the source's string form and a
                                    // full-width colon are then put in front.
                                    message2 = message2 + (detail == null ? "" : "：" + detail);
                                    detail = source + "：" + message2;

                                    session1.shutdown(new ErrorResultEvent(detail, 0), batch);

                                }


                                // batch.items is read after the try, so events from normal
                                // handling and events from a shutdown are both kept.
                                evo = batch.items;
                            }
                        }

                        // Every event is wrapped for the network runner. When no DMSDP device exists this
                        // wraps an empty list.
                        ArrayList items = new ArrayList<>(CollectionSizes.collectionSizeOrDefault(evo, 10));

                        for (Event item : (List<Event>) evo) {
                            items.add(new WrappedDisplayState(item));
                        }

                        evo = items;
                    }


                }

                return handler.enqueueAndDrain(evo);
            }

            default: {
                // The value must be a non-null Long; anything else fails with ClassCastException
                // or NullPointerException.
                long l = (long) value;
                SessionHandler handler = owner.bridge;
                byte[] data = this.data;
                int len = data.length;
                int offset = this.offset;
                return handler.onWrite(l, offset, data, len);
            }
        }
    }

}
