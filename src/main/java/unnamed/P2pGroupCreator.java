/*
 * Drives Wi-Fi Direct group creation as a small state machine on a dedicated handler thread. start
 * waits for Wi-Fi, polling every 200 ms until deadline, and builds the candidate frequency list
 * from the currently connected frequency. It then enters CLEARING and reads any existing group.
 * tryFrequency requests a group on the candidate at attemptIndex, and onAccepted, onRejected and
 * the delayed tasks move the run forward; rejected or unusable candidates are retried at the next
 * index after 300 ms. The fields state, attemptIndex, frequency, frequencies, networkName and
 * passphrase carry the current attempt between these callbacks. fail and finishWith both end in
 * ENDED and report to the owner's ConnectionState only while stopped is false.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pConfig;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * 车机端建 WiFi 直连组：按候选频率依次尝试建组，失败或被拒就换下一个。
 */
public final class P2pGroupCreator {

    /** 宿主已停：之后的结果不再上报。 */
    public boolean stopped;
    /**
     * Read on every use together with channel; when either is null, tryFrequency fails the run and
     * requestGroupInfo and removeGroup call back at once.
     */
    public WifiP2pManager p2pManager;
    public WifiP2pManager.Channel channel;
    /**
     * Index into frequencies of the candidate now being tried; scheduleNextAttempt posts
     * attemptIndex + 1, so after the last candidate the next call lands past the end and fails.
     */
    public int attemptIndex;
    /**
     * Candidate now being tried; null means createGroup is called without a config, so the system
     * picks the frequency.
     */
    public Integer frequency;
    /** 等 WiFi 打开的截止时刻（elapsedRealtime）。 */
    public long deadline;
    /**
     * Set once FrequencyProbe.applyChannel has accepted a pre-Android-10 request, just before the
     * 3 s delayed task is posted.
     */
    public boolean awaitingCallback;
    /**
     * Counts pre-Android-10 attempts; each new number is given both to that attempt's
     * ProbeCallback and to its 3 s delayed task.
     */
    public int attemptCount;
    public Scanner scanner;
    public P2pNetworkCallback statusListener;
    public boolean finished;

    /** 宿主的连接经营者。 */
    public final ChannelNegotiation owner;

    /** 日志回调。 */
    public final ResultConverter logger;

    public final Context context;
    public final HandlerThread thread;
    public final Handler handler;
    public final PacketDecompiler randomSource;
    public GroupState state;
    public List frequencies;
    public String networkName;
    public String passphrase;
    public final DirectTask timeoutTask;
    public final DirectTask retryTask;
    /** Re-reads a ready group every 3 s. */
    public final P2pStateTask checkGroupTask;
    /** Polls a requested group every 200 ms until it is up. */
    public final P2pStateTask pollGroupTask;
    /** The "no group info in the background" notice was logged once. */
    public boolean backgroundWarned;

    /**
     * context.getClass() throws NullPointerException on a null context before anything else runs.
     * The application context is kept when there is one, otherwise the given context. Retries,
     * polls and timeouts are posted to the handler of the started OpenHC-Direct thread, so they
     * run one after another on that thread.
     */
    public P2pGroupCreator(final Context context, final ChannelNegotiation owner, final ResultConverter logger) {
        context.getClass();
        this.owner = owner;
        this.logger = logger;
        final Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
        final HandlerThread t = new HandlerThread("OpenHC-Direct");
        t.start();
        this.thread = t;
        this.handler = new Handler(t.getLooper());
        final PacketDecompiler random = new PacketDecompiler(new SecureRandom());
        this.randomSource = random;

        // A new creator starts IDLE with no candidates and an empty name and passphrase; start
        // proceeds only from IDLE.
        this.state = GroupState.IDLE;
        this.frequencies = EmptyListHolder.INSTANCE;
        this.networkName = "";
        this.passphrase = "";
        this.timeoutTask = new DirectTask(this, 2);
        this.retryTask = new DirectTask(this, 3);
        this.checkGroupTask = new P2pStateTask(this, 3);
        this.pollGroupTask = new P2pStateTask(this, 2);
    }

    /** A delayed attempt: tries the frequency at index. */
    public final void onTimer(int index) {
        // Late timers are dropped once the host has stopped or the run has ENDED, so a retry
        // posted before fail cannot restart creation.
        if (this.stopped || this.state == GroupState.ENDED) return;
        tryFrequency(index);
    }

    /** A ready group went away: the run ends normally with reason. */
    public final void onGroupLost(String reason) {
        // The 3 s re-read is cancelled first so it cannot fire after the run ends; finishWith
        // turns a group that never reached READY into a failure.
        this.handler.removeCallbacks(this.checkGroupTask);
        finishWith(reason);
    }

    /** The system Wi-Fi Direct service is connected: clear any old group, then create. */
    public final void startGroupAttempt() {
        // start returns at once unless the state is still IDLE, so a second service connection
        // does not begin a second run.
        start();
    }

    /** 系统收下了建组请求：转入等组，然后读组信息。 */
    public static final void onAccepted(final P2pGroupCreator creator) {
        // Replies that arrive after stop, or when the run is no longer CREATING, are ignored.
        if (creator.stopped || creator.state != GroupState.CREATING) return;

        creator.logger.apply("按 " + formatFrequency(creator.frequency) + " 申请建组：系统收下了，等组建好");
        final GroupState waiting = creator.state = GroupState.WAITING_GROUP;
        // The deadline now means 5 s from this moment, for the WAITING_GROUP phase.
        creator.deadline = SystemClock.elapsedRealtime() + 5_000L;
        if (creator.stopped || creator.state != waiting) return;
        creator.requestGroupInfo(new WifiP2pGroupHandler(creator, 0));
    }

    // createGroup 被系统拒绝——该频率上起不来，试下一个。
    public static final void onRejected(final P2pGroupCreator creator, final int reason) {
        if (creator.stopped || creator.state != GroupState.CREATING) return;
        creator.logger.apply(StringJoin.join("按 ", formatFrequency(creator.frequency), " 建组被系统拒绝（", describeReason(reason),
                "），换下一个"));
        // No state change here: the retry posted 300 ms later calls tryFrequency with attemptIndex
        // + 1.
        creator.scheduleNextAttempt();
    }

    /** 记可读的失败原因。 */
    public static String describeError(final Throwable t) {
        // Example: an IllegalStateException with the message busy gives
        // IllegalStateException：busy, with a full-width colon; a null message gives the simple
        // class name alone.
        final String s = t.getClass().getSimpleName();
        final String msg = t.getMessage();
        return s.concat(msg != null ? "：".concat(msg) : "");
    }

    /** 取网卡上第一个非回环、非链路本地的 IPv4 地址；没有或出错时为 null。 */
    public static String getIpv4Address(final String interfaceName) {
        try {
            final NetworkInterface networkInterface = NetworkInterface.getByName(interfaceName);
            if (networkInterface != null) {
                final Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                if (addresses != null) {
                    final ArrayList<InetAddress> list = Collections.list(addresses);
                    InetAddress found = null;
                    for (int index = 0; index < list.size(); index++) {
                        final InetAddress address = list.get(index);
                        // The first qualifying address in enumeration order wins; loopback
                        // addresses and link-local ones such as 169.254.x.x are skipped.
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()
                                && !address.isLinkLocalAddress()) {
                            found = address;
                            break;
                        }
                    }
                    if (found != null) {
                        return found.getHostAddress();
                    }
                    return null;
                }
            }
        } catch (final SocketException | RuntimeException ignored) {
        }
        return null;
    }

    public static String formatFrequency(final Integer frequency) {
        // Example: 5745 gives 5745 MHz; null gives the wording for a frequency chosen by the
        // system, which matches the createGroup call without a config.
        return frequency != null ? frequency.intValue() + " MHz" : "系统定的频率";
    }

    // 建组失败码 → 说人话。
    public static String describeReason(int code) {
        // The four WifiP2pManager failure constants get fixed texts; any other code goes to
        // ArrayHashUtils.numbered with the label prefix.
        return switch (code) {
            case WifiP2pManager.ERROR -> "内部错误";
            case WifiP2pManager.P2P_UNSUPPORTED -> "不支持 WiFi 直连";
            case WifiP2pManager.BUSY -> "忙";
            case WifiP2pManager.NO_SERVICE_REQUESTS -> "没有服务请求";
            default -> ArrayHashUtils.numbered(code, "原因 ");
        };
    }

    /** 按第 index 个候选频率建组。 */
    public final void tryFrequency(final int index) {
        if (this.stopped) return;
        // Running off the end ends the run: with three candidates, a rejection at index 2 posts
        // index 3, which fails here.
        if (index >= this.frequencies.size()) {
            fail("试过的频率都没建成直连组（经过见日志）");
            return;
        }

        // A missing manager or channel ends the whole run instead of skipping to the next
        // candidate.
        WifiP2pManager manager = this.p2pManager;
        if (manager == null) {
            fail("WiFi 直连服务没了");
            return;
        }
        WifiP2pManager.Channel ch = this.channel;
        if (ch == null) {
            fail("WiFi 直连服务没了");
            return;
        }
        // attemptIndex and frequency are recorded before any request, so scheduleNextAttempt and
        // the log lines in onAccepted and onRejected refer to this candidate.
        this.attemptIndex = index;
        final Integer candidate = (Integer) this.frequencies.get(index);
        this.frequency = candidate;
        this.state = GroupState.CREATING;
        if (Build.VERSION.SDK_INT < 29) {
            // 安卓 6～9：先把频率换成信道号，经系统内部接口指定信道，再建组。
            this.networkName = "";
            this.passphrase = "";
            // A null candidate, or a frequency that ChannelPlan.mapCode cannot map, is skipped
            // with the usual 300 ms retry rather than treated as fatal.
            final Integer mapped = candidate != null ? ChannelPlan.mapCode(candidate.intValue()) : null;
            if (mapped == null) {
                this.logger.apply(formatFrequency(candidate).concat(" 换不成信道号，跳过"));
                scheduleNextAttempt();
                return;
            }
            final int attempt = ++this.attemptCount;
            // A non-null return from applyChannel is fatal for the whole run, unlike an unmappable
            // frequency, which only skips one candidate.
            final String fail = FrequencyProbe.applyChannel(manager, ch, mapped, new ProbeCallback(this, attempt, mapped, candidate, manager, ch));
            if (fail != null) {
                fail("这台车机的系统不能指定直连信道（" + fail + "），用不了直连，请改回「车机开热点」");
                return;
            }
            this.awaitingCallback = true;
            this.handler.postDelayed(new TaskRunnable2(this, attempt, 2), 3_000L);
            return;
        }
        // 安卓 10+：随机 SSID 和口令。
        this.networkName = StringJoin.join3("DIRECT-", RandomMac.randomString(this.randomSource, 2), "-OpenHC");
        this.passphrase = RandomMac.randomString(this.randomSource, 16);
        final CreateGroupCallback listener = new CreateGroupCallback(this, 0);
        try {
            // A null candidate uses the overload without a config, so the system picks the name,
            // passphrase and frequency.
            if (candidate == null) {
                manager.createGroup(ch, listener);
            } else {
                manager.createGroup(ch, this.buildConfig(candidate), listener);
            }
        } catch (final SecurityException e) {
            fail("没有建直连组的权限（安卓 12 及以下要精确位置，13 起要附近的 WiFi 设备）：".concat(describeError(e)));
        } catch (final IllegalArgumentException e) {
            this.logger.apply(StringJoin.join("按 ", formatFrequency(candidate), " 的配置建不起来（", describeError(e), "），换下一个"));
            this.scheduleNextAttempt();
        } catch (final IllegalStateException e) {
            this.logger.apply(StringJoin.join("按 ", formatFrequency(candidate), " 的配置建不起来（", describeError(e), "），换下一个"));
            this.scheduleNextAttempt();
        } catch (final NoSuchMethodError e) {
            // 不支持按指定频率建组：截掉后面的候选，追加一个交给系统定的 null，并在同一位置重试。
            this.logger.apply("这台车机的系统不支持按指定频率建组（" + describeError(e) + "），改为交给系统定");
            // On the retry the null entry takes the branch without a config, so buildConfig is not
            // reached again; the retry is posted and runs only after this call has returned.
            this.frequencies = CollectionUtils2.plus(CollectionUtils2.take(this.frequencies, index), BluetoothSupport.listOf(null));
            this.handler.post(new TaskRunnable2(this, index, 1));
        }
    }

    /** 指定 SSID、口令和频率的建组配置。 */
    public final WifiP2pConfig buildConfig(final int frequency) {
        // tryFrequency must set networkName and passphrase before this is called; the frequency is
        // in MHz.
        return MediaUtils.newConfigBuilder()
                .setNetworkName(this.networkName)
                .setPassphrase(this.passphrase)
                .setGroupOperatingFrequency(frequency)
                .build();
    }

    /** 建组失败：结束并（宿主仍在时）上报原因。 */
    public final void fail(String reason) {
        // Calls after the first do nothing because ENDED is checked first. Only the timeout and
        // retry tasks are cancelled here. The log line is written even when stopped, but the owner
        // is told only if not stopped.
        if (this.state == GroupState.ENDED) return;
        this.state = GroupState.ENDED;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.retryTask);
        final String msg = "直连组没建成：".concat(reason);
        this.logger.apply(msg);
        if (!this.stopped) {
            final ChannelNegotiation o = this.owner;
            final ConnectionState connection = (ConnectionState) o.target;
            final int id = o.id;
            // The failure event carries the reason and goes out through the connection's dispatch,
            // together with its groupCreators and the owner's id.
            connection.dispatch(id, connection.groupCreators, new ConnectionStateEvent(connection, id, reason, 1));
        }
    }

    /** 就绪后的正常结束；尚未就绪时按失败处理。 */
    public final void finishWith(final String reason) {
        // Only a READY group ends normally; any earlier state is reported through fail with the
        // same reason.
        if (this.state != GroupState.READY) {
            fail(reason);
            return;
        }
        this.state = GroupState.ENDED;
        this.handler.removeCallbacks(this.retryTask);
        this.logger.apply(reason);
        if (!this.stopped) {
            final ChannelNegotiation o = this.owner;
            final ConnectionState connection = (ConnectionState) o.target;
            final int id = o.id;
            // The success event carries no reason, unlike the one built in fail.
            connection.dispatch(id, connection.groupCreators, new ConnectionStateEvent(connection, id, 1));
        }
    }

    /** 300ms 后试下一个频率。 */
    public final void scheduleNextAttempt() {
        // Uses attemptIndex rather than a passed index: after candidate 1 is rejected,
        // tryFrequency(2) runs 300 ms later on the handler thread.
        this.handler.postDelayed(new TaskRunnable2(this, this.attemptIndex + 1, 0), 300);
    }

    /** 读直连组信息；服务没了时回调 null。 */
    public final void requestGroupInfo(final Transform cb) {
        WifiP2pManager m = this.p2pManager;
        // With no manager or channel the callback gets null synchronously; when the call throws,
        // fail ends the run and the callback is not invoked.
        if (m == null) {
            cb.invoke(null);
            return;
        }
        final WifiP2pManager.Channel ch = this.channel;
        if (ch == null) {
            cb.invoke(null);
            return;
        }
        try {
            m.requestGroupInfo(ch, new GroupInfoCallback(1, cb));
        } catch (final SecurityException e) {
            this.fail("没有读直连组信息的权限：".concat(describeError(e)));
        } catch (final RuntimeException e) {
            this.fail("读不到直连组信息：".concat(describeError(e)));
        }
    }

    /** 拆组；无论成败都会回调。 */
    public final void removeGroup(final CastController cb) {
        // The callback is called directly on a missing manager or channel or on a thrown
        // RuntimeException; otherwise it is handed to RemoveListener.
        WifiP2pManager m = this.p2pManager;
        if (m == null) {
            cb.invoke();
            return;
        }
        final WifiP2pManager.Channel ch = this.channel;
        if (ch == null) {
            cb.invoke();
            return;
        }
        try {
            m.removeGroup(ch, new RemoveListener(1, cb));
        } catch (final RuntimeException ignored) {
            cb.invoke();
        }
    }

    /** 入口：确认 WiFi 开着，排好候选频率，先清掉旧组再开始建组。 */
    public final void start() {
        final Context ctx = this.context;
        // Proceeds only from IDLE and before stop, so each creator starts at most once.
        if (this.stopped || this.state != GroupState.IDLE) return;

        boolean wifiEnabled;
        try {
            // Any error while reading the Wi-Fi state counts as Wi-Fi off.
            final Object service = ctx.getSystemService("wifi");
            final WifiManager wifi = service instanceof WifiManager ? (WifiManager) service : null;
            wifiEnabled = wifi != null && wifi.isWifiEnabled();
        } catch (final RuntimeException e) {
            wifiEnabled = false;
        }
        // WiFi 还关着时，截止前每 200ms 再看一次。
        if (!wifiEnabled && SystemClock.elapsedRealtime() < this.deadline) {
            this.handler.postDelayed(new DirectTask(this, 0), 200L);
            return;
        }
        if (!wifiEnabled) {
            fail("车机 WiFi 关着，建不了直连组（等了 3 秒也没开）");
            return;
        }

        int connectedFrequency;
        try {
            final Object service = ctx.getSystemService("wifi");
            final WifiManager wifi = service instanceof WifiManager ? (WifiManager) service : null;
            final WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            // The frequency is used only when an IP address is assigned; with no address, a
            // negative value or an error it becomes 0, which the log reports as not connected.
            if (info != null && info.getIpAddress() != 0) {
                connectedFrequency = info.getFrequency();
                if (connectedFrequency < 0) {
                    connectedFrequency = 0;
                }
            } else {
                connectedFrequency = 0;
            }
        } catch (final RuntimeException e) {
            connectedFrequency = 0;
        }

        List list;
        // Before Android 10 the candidates are filtered by 5 GHz support; from Android 10 on, the
        // list from candidateFrequencies is used as returned.
        if (Build.VERSION.SDK_INT < 29) {
            final Integer current = connectedFrequency;
            boolean supports5GHz;
            try {
                final Object service = ctx.getSystemService("wifi");
                final WifiManager wifi = service instanceof WifiManager ? (WifiManager) service : null;
                supports5GHz = wifi != null && wifi.is5GHzBandSupported();
            } catch (final RuntimeException e) {
                supports5GHz = false;
            }
            final ArrayList candidates = CollectionUtils2.toArrayList(RandomMac.candidateFrequencies(current));
            final ArrayList filtered = new ArrayList<>();
            list = filtered;
            final int size = candidates.size();
            for (int index = 0; index < size; index++) {
                final Object item = candidates.get(index);
                final int value = ((Number) item).intValue();
                // 不支持 5GHz 时跳过 5150–5895 MHz
                if (!supports5GHz && 5150 <= value && value < 5896) {
                    continue;
                }
                filtered.add(item);
            }
        } else {
            list = RandomMac.candidateFrequencies(connectedFrequency);
        }
        this.frequencies = list;
        final String s = StringJoin.join("开始建直连组：车机 WiFi ",
                connectedFrequency > 0 ? StringJoin.surround(connectedFrequency, "连在 ", " MHz") : "没连",
                "，依次试 ", CollectionUtils2.joinToString(this.frequencies, "、", null, null, new ItemFormatter(9), 30),
                Build.VERSION.SDK_INT < 29 ? "（安卓 6～9：先用系统内部接口指定信道再建组）" : "");
        this.logger.apply(s);
        // CLEARING marks the read of a group left from before; tryFrequency later switches the
        // state to CREATING.
        this.state = GroupState.CLEARING;
        this.requestGroupInfo(new WifiP2pGroupHandler(this, 2));
    }
}
