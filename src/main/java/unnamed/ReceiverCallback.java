/*
 * Routes four unrelated two-argument callbacks through one invoke method, chosen by kind. They
 * connect a Miracast receiver with an SSID and password, send a message on an encrypted session,
 * close out a feature check, or run a USB exchange. The getClass calls only force a
 * NullPointerException on a null argument.
 */
package unnamed;

import com.nortevo.arctrl.receiver.ReceiverPlayerActivity;
import com.nortevo.miracast.MiracastReceiver;

public final class ReceiverCallback extends BaseDispatcher implements Invoker {
    public final int kind;

    public ReceiverCallback(int i, Object obj, Class cls, String str, String str2, int i2) {
        super(i, obj, cls, str, str2);
        this.kind = i2;
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 1: {
                // Kind 1 returns Unit whether or not a connection was attempted.
                String ssid = (String) obj;
                String password = (String) obj2;
                ssid.getClass();
                password.getClass();
                OutputTarget target = (OutputTarget) this.target;
                // Connect only while this target still belongs to the activity's current session.
                if (target.outputId == target.activity.sessionGeneration && target.surface.isValid()) {
                    try {
                        ReceiverPlayerActivity activity = target.activity;
                        activity.miracast = MiracastReceiver.connect(target.surface, activity.display, target.config, new MultiWrapper(24, target), ssid, password);
                    } catch (RuntimeException e) {
                        target.activity.teardown();
                        target.activity.showStatus(false, e.getMessage());
                    }
                }
                return UnitValue.INSTANCE;
            }
            case 2: {
                byte[] message = (byte[]) obj;
                ResponseSink output = (ResponseSink) obj2;
                message.getClass();
                output.getClass();
                ProtocolClient session = (ProtocolClient) this.target;
                // Kind 2 drops the message silently unless the session is in the encrypted state.
                if (session.state == SecurityMode.ENCRYPTED) {
                    session.sendRaw(message, output);
                }
                return UnitValue.INSTANCE;
            }
            case 3: {
                EnumDescriptor descriptor = (EnumDescriptor) obj;
                int code = ((Number) obj2).intValue();
                descriptor.getClass();
                FeatureSupport featureSupport = (FeatureSupport) this.target;
                featureSupport.getClass();
                // Kind 3 finishes the entry only for an undefined code. Every call then marks the
                // feature inactive and answers false.
                if (!descriptor.isDefined(code)) {
                    descriptor.entryOf(code).finish();
                }
                featureSupport.active = false;
                return Boolean.FALSE;
            }
            default: {
                // Any other kind, including 0, treats the arguments as a command number and
                // payload and returns the connection's exchange result.
                int intValue = ((Number) obj).intValue();
                byte[] bArr = (byte[]) obj2;
                bArr.getClass();
                return ((UsbV1Connection) this.target).exchange(intValue, bArr);
            }
        }
    }
}
