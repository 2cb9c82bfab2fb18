/*
 * Runnable that drives the IMU of an AirImuSession, with action choosing the job. Action 0 sends
 * command 0x19 with byte 0, then reads the IMU info and calibration into the session and queries
 * the protocol with 0x1a. It then sends 0x19 with byte 1 and schedules an action-1 worker to
 * publish the info. After that it loops reading packets until session.running turns false, handing
 * each decoded sample to a ReceiverTask on the session's executor. Action 1 and any other value
 * publish the session's imuInfo, merged with its calibration, through the device callback.
 */
package unnamed;

import android.util.Log;

import com.nortevo.arglass.NativeBridge;

public final class ImuWorker implements Runnable {

    // 0 starts the IMU and reads packets; other values publish the current IMU info
    public final int action;

    public final AirImuSession session;

    public ImuWorker(AirImuSession session, int i) {
        this.action = i;
        this.session = session;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                AirImuSession session = this.session;
                try {
                    session.postStatus("正在初始化 " + session.device.displayName() + " IMU");
                    // Any exception thrown in these startup steps, or later in the read loop, ends
                    // in the catch at the bottom.
                    EcInitializer.checkAck(session.usb.imuCommand(0x19, new byte[]{0}));
                    ImuInfo info = session.readImuInfo();
                    // Calibration is loaded only when a storeKey exists. Otherwise null is stored
                    // and still passed to the calibrator.
                    session.calibration = session.storeKey != null ? ArDeviceHelper.variantSeven.loadCalibration(session.storeKey) : null;
                    session.calibrator.update(session.calibration);
                    session.imuInfo = info;
                    int protocol = EcInitializer.readInt(XrealUsbSession.queryImu(session.usb, 0x1a));
                    String name = session.device.displayName();
                    // The protocol value is masked to unsigned 32 bits before hex formatting, so
                    // -1 prints as ffffffff instead of -1.
                    session.postStatus(name + " IMU 协议查询完成：0x" + Long.toString(((long) protocol) & 4294967295L, 16));
                    EcInitializer.checkAck(session.usb.imuCommand(0x19, new byte[]{1}));
                    // Scheduled only after imuInfo and calibration are stored, so the publishing
                    // worker finds both. An action-1 worker that found imuInfo null would only
                    // report an illegal state.
                    session.executor.execute(new ImuWorker(session, 1));
                    session.postStatus("IMU 已启动，应答成功");
                    boolean firstPacket = true;
                    boolean firstSample = true;
                    // Stops only when running turns false. A null read simply loops again.
                    while (session.running.get()) {
                        byte[] packet = NativeBridge.INSTANCE.xrealReadImu(session.usb.nativeSession, 750);
                        if (packet != null) {
                            // Packets of any length other than 64 are dropped. Only the first
                            // accepted packet has its first two bytes reported, as unsigned
                            // values.
                            if (packet.length != 64) {
                                packet = null;
                            }
                            if (packet != null) {
                                if (firstPacket) {
                                    session.postStatus("IMU 首个报文：id=" + (packet[0] & 255) + " version=" + (packet[1] & 255));
                                    firstPacket = false;
                                }
                                // Each sample is timestamped with System.nanoTime when decoded,
                                // and a null sample is skipped. Each good sample is handed to the
                                // executor, so delivery runs apart from this read loop.
                                SensorSample sample = ImuPacketCodec.decodeImuSample(packet, System.nanoTime());
                                if (sample != null) {
                                    if (firstSample) {
                                        session.postStatus("IMU 首个有效样本已解码");
                                        firstSample = false;
                                    }
                                    session.executor.execute(new ReceiverTask(25, session, sample));
                                }
                            }
                        }
                    }
                    return;
                } catch (Throwable th) {
                    // Failures are logged and posted only while running is still true. Once the
                    // session has stopped, any exception is discarded.
                    if (session.running.get()) {
                        Log.e("ArGlass/AirImu", session.device.id + " IMU startup/receive failed", th);
                        session.postStatus("IMU 会话失败：" + th.getMessage());
                        return;
                    }
                    return;
                }
            // Unlike the default branch, a missing imuInfo here goes to Logger2.illegalState
            // instead of being ignored.
            case 1:
                AirImuSession owner = this.session;
                DeviceCallback deviceCallback = owner.callback;
                ImuInfo current = owner.imuInfo;
                if (current != null) {
                    deviceCallback.onImuInfo(ImuInfo.copyWithCalibration(current, owner.calibration, 6));
                    return;
                } else {
                    Logger2.illegalState("Required value was null.");
                    return;
                }
            default:
                AirImuSession active = this.session;
                ImuInfo latest = active.imuInfo;
                if (latest != null) {
                    active.callback.onImuInfo(ImuInfo.copyWithCalibration(latest, active.calibration, 6));
                    return;
                }
                return;
        }
    }
}
