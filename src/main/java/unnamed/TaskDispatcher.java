/*
 * Runs one of many small jobs chosen by taskType, each casting target to the type that job needs,
 * so in most jobs a mismatched target fails with ClassCastException. Several jobs repeat by
 * posting this same object to a handler again: Bluetooth HID reconnect every 4000 ms, repeated
 * HidSession sends every 50 ms, a dots animation every 250 ms and the video decoder stall check
 * every 1000 ms, each stopping when its own condition fails. Type 15 drains an AdapterProvider's
 * task queue on the calling thread, and unlisted types fall through to Updatable.update.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHidDevice;
import android.bluetooth.BluetoothProfile;
import android.media.MediaCodec;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.limelight.AppView;
import com.limelight.Game;
import com.limelight.PcView;
import com.limelight.ShortcutTrampoline;
import com.limelight.nvstream.jni.MoonBridge;
import com.limelight.preferences.AddComputerManually;
import com.limelight.privatecontrol.MoonlightPrivateControlService;
import com.qiyi.video.cn.R;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

public final class TaskDispatcher implements Runnable {

    public final int taskType;

    public final Object target;

    public TaskDispatcher(int taskType, Object target) {
        this.taskType = taskType;
        this.target = target;
    }

    /**
     * Builds type 16 with the callback as target.
     */
    public TaskDispatcher(VideoDecoder decoder, DecodeError callback) {
        taskType = 16;
        target = callback;
    }

    /**
     * Takes tasks one at a time under the provider's monitor and runs each one outside it,
     * returning once nextTask gives null.
     */
    private final void runTasks() {
        while (true) {
            AdapterProvider provider = (AdapterProvider) target;
            QueueEntry task;
            synchronized (provider) {
                task = provider.nextTask();
            }
            if (task == null) {
                return;
            }
            TaskOwner owner = task.owner;
            boolean loggable = AdapterProvider.LOGGER.isLoggable(Level.FINE);
            long start;
            // Timing and the start and finish logs happen only when FINE logging is on; start
            // stays -1 otherwise and is never read.
            if (loggable) {
                start = System.nanoTime();
                PrefsUtil.log(task, owner, "starting");
            } else {
                start = -1L;
            }

            try {
                AdapterProvider.runTask(provider, task);
            } catch (Throwable e) {
                try {
                    // Hand the remaining work to another thread before rethrowing
                    ((ThreadPoolExecutor) provider.backend.executor).execute(this);
                    throw e;
                } finally {
                    if (loggable) {
                        PrefsUtil.log(task, owner, "failed a run in ".concat(PrefsUtil.formatDuration(System.nanoTime() - start)));
                    }
                }
            }
            if (loggable) {
                PrefsUtil.log(task, owner, "finished run in ".concat(PrefsUtil.formatDuration(System.nanoTime() - start)));
            }
        }
    }

    @Override
    public final void run() {
        switch (taskType) {
            case 0:
                AddComputerManually this_ = (AddComputerManually) target;
                Toast.makeText(this_, this_.getResources().getString(R.string.addpc_success), Toast.LENGTH_LONG).show();
                // Shows the success toast, then finishes the activity unless it is already
                // finishing.
                if (!this_.isFinishing()) {
                    this_.finish();
                }
                break;

            case 1:
                PointerHolder holder = (PointerHolder) target;
                if (holder.shouldCapture()) {
                    holder.view.requestPointerCapture();
                }
                break;

            case 2:
                ServiceConnectionHandler handler = (ServiceConnectionHandler) ((ContextHolder) target).wrapped;

                // The fragment is replaced only while the activity is neither finishing nor
                // changing configuration; commitAllowingStateLoss tolerates a commit after state
                // was saved, and an IllegalStateException is only printed.
                if (!((AppView) handler.target).isFinishing() && !((AppView) handler.target).isChangingConfigurations()) {
                    try {
                        ((AppView) handler.target).getFragmentManager().beginTransaction()
                                .replace(R.id.appFragmentContainer, new AppListFragment(0)).commitAllowingStateLoss();
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 3:
                {
                    final AppView lost = (AppView) ((MultiWrapper) target).target;
                    Toast.makeText( lost , lost.getResources().getText(R.string.lost_connection) , Toast.LENGTH_SHORT).show();
                    // Shows the lost-connection toast and closes the app view.
                    lost.finish();
                    break;
                }


            case 4:
                AppView view = ((AppViewTask) target).view;
                // The pause flag is cleared before waking whatever waits on config.lock; notify
                // must hold that monitor, which is why it sits in the synchronized block.
                view.updatesPaused = false;
                AppListPoller config = view.config;
                if (config != null) {
                    synchronized (config.lock) {
                        config.lock.notify();
                    }
                }
                break;

            case 5:
                BluetoothDevice device = ((BluetoothHidClassicDevice) target).hostDevice;
                if (device != null) {
                    BluetoothHidClassicDevice thisBt = (BluetoothHidClassicDevice) target;
                    BluetoothHidDevice hidDevice = thisBt.hidDevice;
                    // Runs only with a known host device, a HID profile proxy and shouldReconnect
                    // true; if any of these fails, the job is not reposted and the loop ends.
                    if (hidDevice != null && thisBt.shouldReconnect()) {
                        // 如果断开，重新发起连接
                        if (hidDevice.getConnectionState(device) == BluetoothProfile.STATE_DISCONNECTED) {
                            BluetoothHidClassicDevice thisBt2 = (BluetoothHidClassicDevice) target;
                            // reconnectAttempts drops by one for each disconnected retry, but only
                            // while reconnectAllowed is false.
                            if (!thisBt2.reconnectAllowed) {
                                thisBt2.reconnectAttempts--;
                            }
                            HidHelper.connect(hidDevice, device);
                        }
                        // Checked again after the connect attempt; only a result that is still
                        // true reposts the job 4000 ms later.
                        if (((BluetoothHidClassicDevice) target).shouldReconnect()) {
                            ((BluetoothHidClassicDevice) target).handler.postDelayed(this, 4000L);
                        }
                    }
                }
                break;

            case 6:
                ControllerBase state = (ControllerBase) target;
                HidSession session = state.host;
                // Turning repeating off stops the 50 ms repeat, because this branch then exits
                // without reposting.
                if (!state.repeating) {
                    break;
                }

                // Layout 2 sends the second point as primary and the first as secondary, and
                // layout 3 does the reverse; any other layout sends both points as primary, second
                // then first.
                switch (session.config.layoutMode) {
                    case 2:
                        HidSession.sendPrimary(session, state.secondX, state.secondY);
                        HidSession.sendSecondary(session, state.firstX, state.firstY);
                        break;
                    case 3:
                        HidSession.sendPrimary(session, state.firstX, state.firstY);
                        HidSession.sendSecondary(session, state.secondX, state.secondY);
                        break;
                    default:
                        HidSession.sendPrimary(session, state.secondX, state.secondY);
                        HidSession.sendPrimary(session, state.firstX, state.firstY);
                }
                session.handler.postDelayed(this, 50L);
                break;

            case 7:
                ArrayList listeners = ((GroupedButton) target).listeners;
                int size = listeners.size();
                // The size is read once before the loop, so listeners appended during the
                // callbacks are not called this round.
                for (int i = 0; i < size; i++) {
                    ((ButtonListener) listeners.get(i)).onButtonEvent();
                }
                break;

            case 8:
                Game game = ((GameHolder) target).game;
                game.setInputCaptured(true);
                break;

            case 9:
                try {
                    ((Closeable) target).close();
                } catch (IOException ie) {
                    // ignored
                }
                break;

            case 10:
                DotsAnimator animator = (DotsAnimator) target;
                TextView tv = animator.label;
                // If we're no longer visible, stop running
                if (tv == null || tv.getVisibility() != View.VISIBLE) {
                    break;
                }

                // Cycles 0, 1, 2, 3 and back to 0; for example, 3 + 1 = 4 and 4 % 4 = 0.
                animator.dotCount = (animator.dotCount + 1) % 4;

                tv.setText(animator.buildText());
                tv.invalidate();

                animator.handler.postDelayed(this, 250L);
                break;

            case 11:
                MoonlightPrivateControlService controlTunnel = (MoonlightPrivateControlService) target;
                controlTunnel.refresh("game callback");
                break;

            case 12:
                PcView that = ((PcHolder) target).pcView;
                that.refreshComputers();
                break;

            case 13:
                PcView self = (PcView) target;
                WaitDialog netProgress = WaitDialog.show(self, self.getResources().getString(R.string.nettest_title_waiting), self.getResources().getString(R.string.nettest_text_waiting), false);
                int portflags = MoonBridge.testClientConnectivity("android.conntest.moonlight-stream.org", 443, -1);

                // Stop the connection testing progress bar
                netProgress.dismiss();

                // Display the results of the test to the user
                String dialogText;
                // -1 means inconclusive and 0 means success; any other value is a failure, and its
                // port flags are appended one per line.
                if (portflags == -1) {
                    dialogText = self.getResources().getString(R.string.nettest_text_inconclusive);
                }
                else if (portflags != 0) {
                    dialogText = self.getResources().getString(R.string.nettest_text_failure);
                    dialogText += MoonBridge.stringifyPortFlags(portflags, "\n");
                }
                else {
                    dialogText = self.getResources().getString(R.string.nettest_text_success);
                }

                StreamDialogHolder.show(self, self.getResources().getString(R.string.nettest_title_done), dialogText, false);
                break;

            // Unwraps UiRunnable to its owner, then through the MultiWrapper, ContextHolder and
            // ServiceConnectionHandler targets, and finishes the ShortcutTrampoline at the end of
            // that chain.
            case 14:
                ((ShortcutTrampoline) ((ServiceConnectionHandler) ((ContextHolder) ((MultiWrapper) ((UiRunnable) target).owner).target).wrapped).target).finish();
                break;

            case 15:
                runTasks();
                return;
            case 16:
                {
                    // getClass throws NullPointerException when target is null; that, or any other
                    // RuntimeException, is logged at ERROR with its stack trace instead of
                    // escaping run.
                    try {
                        ((DecodeError) target).getClass();
                    } catch (RuntimeException e) {
                        Log.println(Log.ERROR, "OpenHC-Video", "回调出错\n" + Log.getStackTraceString(e));
                    }

                }
                return;

            case 17:
                checkDecoderStall();
                break;
            // Every other taskType, including unlisted values, treats target as Updatable.
            default:
                ((Updatable) target).update();
        }
    }


    /**
     * Checks the video decoder for stalls once a second and logs a stats snapshot on every fifth
     * run; once the decoder is closed it returns without reposting, which ends the loop.
     */
    private final void checkDecoderStall() {
        VideoDecoder that = (VideoDecoder) target;
        if (that.closed) return;
        VideoDecoder selfx = (VideoDecoder) target;
        long currentTime = SystemClock.elapsedRealtime();

        long writeSeq;
        long sentSeq;
        ReentrantLock lock = selfx.lock;
        lock.lock();
        try {
            MediaCodec codec = selfx.codec;
            // Stalls are judged only for a live codec that is not flushing.
            if (codec != null && !selfx.flushing && codec != selfx.retiredCodec) {  // 退休检查
                // Nonzero only when frames are queued but not yet sent (sentSeq < writeSeq); it is
                // measured from lastTimestamp and clamped at 0.
                long inputWaitMs = selfx.frameQueue.sentSeq < selfx.frameQueue.writeSeq ? Math.max(0, currentTime - selfx.frameQueue.lastTimestamp) : 0;
                int submittedFrames;
                synchronized (selfx.stats) {
                    submittedFrames = selfx.stats.submittedFrames;
                }
                long lastOutputTime = selfx.stats.getLastOutputTime();
                // No output wins over no input. With 10 frames submitted and 3500 ms since the
                // last output, the result is NO_OUTPUT even if input is also waiting. NO_OUTPUT
                // needs at least 8 submitted frames, and both cases use a 3000 ms limit.
                RestartReason restartReason = submittedFrames >= 8 && (currentTime - lastOutputTime) > 3000L ?
                        RestartReason.NO_OUTPUT : inputWaitMs > 3000L ?
                        RestartReason.NO_INPUT : RestartReason.NONE;

                switch (restartReason) {
                    case NONE:
                        break;
                    case NO_OUTPUT:
                        Log.println(Log.WARN, "OpenHC-Video",
                                "解码器收了 " + submittedFrames + " 帧、" + (currentTime - lastOutputTime) + "ms 没有出帧，判为卡死");
                        // Both stall kinds reset the decoder with the same DECODER_STALLED reason.
                        that.resetDecoder(DecodeError.DECODER_STALLED);
                        break;
                    case NO_INPUT:
                        Log.println(Log.WARN, "OpenHC-Video",
                                (int) (selfx.frameQueue.writeSeq - selfx.frameQueue.sentSeq) +
                                        " 帧在等输入缓冲，解码器 " + inputWaitMs + "ms 一个都没给，判为卡死");
                        that.resetDecoder(DecodeError.DECODER_STALLED);
                        break;
                    default:
                        throw new UnknownStateException();
                }
            }

            // Both sequence numbers are read together under the lock, so their difference, the
            // queued frame count in the snapshot, comes from one moment.
            writeSeq = selfx.frameQueue.writeSeq;
            sentSeq = selfx.frameQueue.sentSeq;
        } finally {
            lock.unlock();
        }

        // The snapshot is built after unlocking, so its other decoder fields are read without the
        // lock.
        PipelineStats stats = selfx.stats.snapshot(
                currentTime,
                selfx.videoWidth,
                selfx.videoHeight,
                selfx.codecName,
                selfx.needConfig,
                (int) (writeSeq - sentSeq),
                selfx.paceRendering,
                selfx.frameRate.getValue()
        );

        // 每5秒输出一次日志
        if (++selfx.pendingStart >= 5) {
            // pendingStart counts runs; at the fifth run it resets to 0 and logs, and the job then
            // always reposts itself 1000 ms later.
            selfx.pendingStart = 0;
            Log.println(Log.INFO, "OpenHC-Video", stats.toString());
        }
        ((VideoDecoder) target).handler.postDelayed(this, 1000L);
    }

}
