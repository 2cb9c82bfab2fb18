/*
 * Defers a call to the owner's SessionHandler.onOpen with the current monotonic time in
 * milliseconds, the source's channel id and the stored index. Variant 0 reads the id from a
 * BindUdpCommand and any other variant from a ListenSpec, so source must have the matching type.
 */
package unnamed;

public final class TimestampedCallable implements CastController {
    public final int variant;
    public final NetClient owner;
    public final ChannelSpec source;
    public final int index;

    public TimestampedCallable(NetClient owner, ChannelSpec source, int index, int variant) {
        this.variant = variant;
        this.owner = owner;
        this.source = source;
        this.index = index;
    }

    @Override
    public final Object invoke() {
        int variant = this.variant;
        int index = this.index;
        ChannelSpec source = this.source;
        NetClient owner = this.owner;
        switch (variant) {
            case 0: {
                BindUdpCommand entry = (BindUdpCommand) source;
                SessionHandler handler = owner.handler;
                int channelId = entry.channelId;
                // nanoTime divided by 1000000 gives milliseconds, for example 2500000000 ns
                // becomes 2500; it is read when invoke runs, not at construction.
                return handler.onOpen(System.nanoTime() / 1000000L, channelId, index);
            }
            default: {
                ListenSpec spec = (ListenSpec) source;
                SessionHandler handler = owner.handler;
                int channelId = spec.channelId;
                return handler.onOpen(System.nanoTime() / 1000000L, channelId, index);
            }
        }
    }
}
