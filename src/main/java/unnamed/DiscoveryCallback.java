package unnamed;

import android.bluetooth.BluetoothAdapter;

import java.nio.charset.StandardCharsets;

/**
 * Makes the car discoverable once the session's control listener is up (kind 1: BLE). The
 * advertisement carries, under the nearby service UUID, the model id and the pairing code, so a
 * phone that scans can pick this car and the code it shows. The advertiser is handed to the
 * player, which stops it on close.
 */
public final class DiscoveryCallback implements Transform {
    public final HicarPlayer player;
    public final BluetoothAdapter adapter;
    public final SessionHolder model;
    public final int kind;

    public DiscoveryCallback(HicarPlayer player, BluetoothAdapter adapter, SessionHolder model, int kind) {
        this.player = player;
        this.adapter = adapter;
        this.model = model;
        this.kind = kind;
    }

    @Override
    public Object apply(Object value) {
        ChannelAddress address = (ChannelAddress) value;
        byte[] code = address.code.getBytes(StandardCharsets.US_ASCII);
        // Model 000517, sub-model 00, then the six pairing-code digits.
        byte[] payload = new byte[4 + code.length];
        payload[1] = 0x05;
        payload[2] = 0x17;
        System.arraycopy(code, 0, payload, 4, code.length);
        final BleAdvertiser advertiser = new BleAdvertiser(adapter, ControlChannelSession.primaryServiceUuid, payload, null);
        player.handler.post(new Runnable() {
            @Override
            public void run() {
                if (player.closed) {
                    return;
                }
                player.stopStateMachine();
                player.stateMachine = advertiser;
                advertiser.startAdvertising();
            }
        });
        return UnitValue.INSTANCE;
    }
}
