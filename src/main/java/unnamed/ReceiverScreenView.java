/*
 * Builds the receiver's waiting screen as one vertical column: app label, waiting text, an info
 * block (receiver name and, except for USB video, the local IPv4 addresses) with a mode block
 * (protocol, output display, description, optional recenter hint), then a button row and a remote
 * hint. A screen width of 640dp or more lays both blocks and both buttons side by side with equal
 * weights; narrower screens stack them at full width. The constructor fills the network text once,
 * and refreshNetworkAddresses can rewrite it later.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.limelight.privatecontrol.MoonlightPrivateControlService;
import com.qiyi.video.cn.R;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

public final class ReceiverScreenView extends LinearLayout {
    public final TextView waitingView;
    public final TextView networkView;
    public final TextView settingsButton;

    public ReceiverScreenView(Context context, ReceiverProtocol receiverProtocol, Display display, boolean showRecenterHint, Runnable onSettings, Runnable onConnectPc) {
        super(context);
        // 1 is vertical orientation and 16 is center-vertical gravity, so the whole column sits in
        // the middle of the screen's height.
        setOrientation(1);
        setGravity(16);
        // A screen 720dp wide gets 32dp padding; one 600dp wide gets 24dp.
        int paddingDp = context.getResources().getConfiguration().screenWidthDp >= 640 ? 32 : 24;
        int padding = ReceiverViews.dp(context, paddingDp);
        setPadding(padding, padding, padding, padding);
        setBackgroundColor(ReceiverViews.backgroundColor);
        addView(ReceiverViews.label(context, context.getString(R.string.app_label), 20, ReceiverViews.accentColor));
        ReceiverViews.addSpace(this, 16);
        this.waitingView = ReceiverViews.label(context, context.getString(R.string.tv_waiting), 30, ReceiverViews.textColor);
        addView(this.waitingView);
        ReceiverViews.addSpace(this, 16);
        boolean wide = context.getResources().getConfiguration().screenWidthDp >= 640;
        LinearLayout linearLayout = new LinearLayout(context);
        // wide ^ true is !wide, so narrow screens stack the blocks vertically (1) and wide ones
        // put them in a row (0).
        linearLayout.setOrientation(wide ^ true ? 1 : 0);
        LinearLayout infoColumn = ReceiverViews.column(context);
        infoColumn.addView(ReceiverViews.label(context, context.getString(R.string.tv_receiver_name), 14, ReceiverViews.mutedColor));
        // Only Moonlight shows a receiver name from the private control service, prefixed with
        // "Moonlight "; every other protocol shows the app label.
        infoColumn.addView(ReceiverViews.label(context, receiverProtocol == ReceiverProtocol.MOONLIGHT ? "Moonlight ".concat(MoonlightPrivateControlService.getDisplayName()) : context.getString(R.string.app_label), 24, ReceiverViews.textColor));
        this.networkView = ReceiverViews.label(context, "", 18, ReceiverViews.textColor);
        // USB video has no network section: networkView is still created but never added, and no
        // interface query runs.
        if (receiverProtocol != ReceiverProtocol.USB_VIDEO) {
            ReceiverViews.addSpace(infoColumn, 12);
            infoColumn.addView(ReceiverViews.label(context, context.getString(R.string.tv_network), 14, ReceiverViews.mutedColor));
            infoColumn.addView(this.networkView);
            refreshNetworkAddresses();
        }
        LinearLayout modeColumn = ReceiverViews.column(context);
        String protocolTitle;
        if (receiverProtocol == ReceiverProtocol.USB_VIDEO) {
            protocolTitle = context.getString(R.string.tv_usb_video_title);
        } else {
            protocolTitle = receiverProtocol.label;
        }
        // For AirPlay this reads "AirPlay · " followed by tv_output formatted with the display's
        // name.
        modeColumn.addView(ReceiverViews.label(context, protocolTitle + " · " + context.getString(R.string.tv_output, display.getName()), 16, ReceiverViews.accentColor));
        ReceiverViews.addSpace(modeColumn, 8);
        modeColumn.addView(ReceiverViews.label(context, context.getString(receiverProtocol.descriptionRes), 18, ReceiverViews.textColor));
        if (showRecenterHint) {
            ReceiverViews.addSpace(modeColumn, 8);
            modeColumn.addView(ReceiverViews.label(context, context.getString(R.string.tv_spatial_recenter_hint), 16, ReceiverViews.mutedColor));
        }
        if (wide) {
            // Width 0 with weight 1 gives each block half the row; the 32dp right margin keeps
            // them apart.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, -2, 1.0f);
            layoutParams.rightMargin = ReceiverViews.dp(context, 32);
            linearLayout.addView(infoColumn, layoutParams);
            linearLayout.addView(modeColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
        } else {
            // -1 and -2 are match-parent and wrap-content: each block takes the full width and its
            // own height.
            linearLayout.addView(infoColumn, new LinearLayout.LayoutParams(-1, -2));
            ReceiverViews.addSpace(linearLayout, 16);
            linearLayout.addView(modeColumn, new LinearLayout.LayoutParams(-1, -2));
        }
        addView(linearLayout, new LinearLayout.LayoutParams(-1, -2));
        ReceiverViews.addSpace(this, 24);
        LinearLayout linearLayout2 = new LinearLayout(context);
        linearLayout2.setOrientation(wide ^ true ? 1 : 0);
        // Only Moonlight gets a connect-PC button. It sits before the settings button with a 12dp
        // gap to its right on wide screens, or an 8dp gap below it on narrow ones.
        if (receiverProtocol == ReceiverProtocol.MOONLIGHT) {
            TextView textView = ReceiverViews.button(context, R.string.tv_connect_pc, onConnectPc);
            LinearLayout.LayoutParams layoutParams2 = wide
                    ? new LinearLayout.LayoutParams(0, -2, 1.0f)
                    : new LinearLayout.LayoutParams(-1, -2);
            layoutParams2.setMargins(0, 0,
                    wide ? ReceiverViews.dp(context, 12) : 0,
                    wide ? 0 : ReceiverViews.dp(context, 8));
            linearLayout2.addView(textView, layoutParams2);
        }
        this.settingsButton = ReceiverViews.button(context, R.string.tv_change_settings, onSettings);
        linearLayout2.addView(this.settingsButton,
                wide
                        ? new LinearLayout.LayoutParams(0, -2, 1.0f)
                        : new LinearLayout.LayoutParams(-1, -2));
        addView(linearLayout2, new LinearLayout.LayoutParams(-1, -2));
        // Focus is requested after the button is added, so a remote's directional keys start from
        // the settings button.
        this.settingsButton.requestFocus();
        ReceiverViews.addSpace(this, 12);
        addView(ReceiverViews.label(context, context.getString(R.string.tv_remote_hint), 14, ReceiverViews.mutedColor));
    }

    public final void refreshNetworkAddresses() {
        TreeSet treeSet = new TreeSet();
        try {
            Iterator it = Collections.list(NetworkInterface.getNetworkInterfaces()).iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                NetworkInterface networkInterface = (NetworkInterface) it.next();
                // Interfaces that are down are skipped along with all their addresses.
                if (networkInterface.isUp()) {
                    Iterator it2 = Collections.list(networkInterface.getInetAddresses()).iterator();
                    while (it2.hasNext()) {
                        InetAddress inetAddress = (InetAddress) it2.next();
                        // Only IPv4 is listed; loopback (127.x) and link-local (169.254.x)
                        // addresses are left out as not reachable from another device.
                        if (inetAddress instanceof Inet4Address) {
                            if (!inetAddress.isLoopbackAddress() && !inetAddress.isLinkLocalAddress()) {
                                treeSet.add(inetAddress.getHostAddress());
                            }
                        }
                    }
                }
            }
        } catch (SocketException exception) {
            // After a failed query, any addresses gathered before the failure are still shown.
            Log.w("ReceiverUi", "Cannot query local interfaces", exception);
        }
        String text = treeSet.isEmpty() ? getContext().getString(R.string.tv_no_network) : TextUtils.join(" · ", treeSet);
        this.networkView.setText(text);
    }
}
