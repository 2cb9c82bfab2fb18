/*
 * Value holder pairing a USB interface with an input endpoint, an optional output endpoint and a
 * channel kind. equals and hashCode cover all four fields, and describe builds a short label from
 * the interface id, kind and endpoint addresses.
 */
package unnamed;

import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.util.Locale;
import java.util.Objects;

/**
 * USB 通道：接口 + 输入端点 + 输出端点 + 类型。
 *
 * [outputEndpoint] 可能为 null。
 */
public final class UsbChannel {
    public final UsbInterface usbInterface;
    public final UsbEndpoint inputEndpoint;
    public final UsbEndpoint outputEndpoint;
    public final ChannelKind kind;

    public UsbChannel(
        UsbInterface usbInterface,
        UsbEndpoint inputEndpoint,
        UsbEndpoint outputEndpoint,
        ChannelKind kind
    ) {
        this.usbInterface = usbInterface;
        this.inputEndpoint = inputEndpoint;
        this.outputEndpoint = outputEndpoint;
        this.kind = kind;
    }

    public final String describe() {
        StringBuilder sb = new StringBuilder();
        sb.append("iface").append(usbInterface.getId());
        sb.append('/').append(kind.name().toLowerCase(Locale.ROOT));
        // Addresses print as unpadded lower-case hex and the kind name is lower-cased with
        // Locale.ROOT, so interface id 2 and in address 129 with no output give "iface2/<kind>
        // in=0x81 out=none".
        sb.append(" in=0x").append(Integer.toString(inputEndpoint.getAddress(), 16));
        sb.append(" out=");
        if (outputEndpoint != null) {
            sb.append("0x").append(Integer.toString(outputEndpoint.getAddress(), 16));
        } else {
            sb.append("none");
        }
        return sb.toString();
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof UsbChannel)) return false;
        UsbChannel other = (UsbChannel) o;
        // Objects.equals and the zero hash below let a null output endpoint compare and hash
        // consistently; the other three fields must be non-null.
        return usbInterface.equals(other.usbInterface)
            && inputEndpoint.equals(other.inputEndpoint)
            && Objects.equals(outputEndpoint, other.outputEndpoint)
            && kind == other.kind;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination over the same four fields that equals compares, so
        // equal channels always hash alike.
        int h = usbInterface.hashCode();
        h = 31 * h + inputEndpoint.hashCode();
        h = 31 * h + (outputEndpoint == null ? 0 : outputEndpoint.hashCode());
        h = 31 * h + kind.hashCode();
        return h;
    }

    @Override
    public final String toString() {
        return "VitureV1Channel(usbInterface=" + usbInterface
            + ", input=" + inputEndpoint
            + ", output=" + outputEndpoint
            + ", kind=" + kind + ')';
    }
}
