/*
 * Works as a single function object whose behaviour is picked by the kind code fixed at
 * construction. apply casts its argument to the type that kind expects and returns a string, a
 * flag, a parsed object or the unit value, sometimes after logging. Kinds cover formatting
 * descriptions and key/value pairs, validating text-or-framed byte buffers, and extracting ids,
 * icons and names from TLV records. Others filter files and mask regex matches, register and print
 * JSON elements, format hex, and turn native display and field-of-view data into profile objects.
 * A wrongly typed argument throws ClassCastException, and unknown kinds return the unit value.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.nortevo.arctrl.miracast.MiracastScreenMirror;
import com.nortevo.arglass.NativeBridge;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;
import java.util.Map;

public final class ResultConverter implements Transform {
    public final int kind;

    public ResultConverter(int kind) {
        this.kind = kind;
    }

    /**
     * extra is accepted but not kept, so behaviour depends only on kind.
     */
    public ResultConverter(int kind, Object extra) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object obj) {
        // Returned by the kinds whose work is a side effect.
        UnitValue unitValue = UnitValue.INSTANCE;
        switch (this.kind) {
            case 0: {
                ConnectedGlasses endpoint = (ConnectedGlasses) obj;
                return StringFormat.concat(endpoint.describeEndpoint(), ":", endpoint.model.name);
            }
            case 1: {
                CandidateTrack u = (CandidateTrack) obj;
                return StringFormat.concat(u.describe(), "：", u.failure);
            }
            case 2: {
                byte[] bArr = (byte[]) obj;
                // Accepts plain text, or a framed payload whose declared length fits the buffer
                boolean accepted = false;
                // A non-negative scan result over the whole buffer accepts it at once. Only a
                // negative result falls through to the framed check.
                if (ECFieldPoint.scanFrames(0, bArr.length, bArr) < 0) {
                    int length = bArr.length;
                    int payloadLength = -1;
                    // Frame header: more than 12 bytes, first byte 0, second byte 1 to 3, and a
                    // length field read at offset 10. The payload starts at byte 12.
                    if (length > 12 && bArr[0] == 0) {
                        int marker = bArr[1] & 255;
                        if (1 <= marker && marker < 4) {
                            payloadLength = StringUtils.readLength(10, bArr);
                            int available = length - 12;
                            // The payload must fit and leave at most 16 trailing bytes. In a
                            // 40-byte buffer (28 available) a length of 20 passes, while 10 leaves
                            // 18 and fails.
                            if (payloadLength > available || available - payloadLength > 16) {
                                payloadLength = -1;
                            }
                        }
                    }
                    // The payload must also scan exactly to its declared end, and a zero length is
                    // rejected here.
                    if ((payloadLength > 0 && ECFieldPoint.scanFrames(12, payloadLength, bArr) == payloadLength ? payloadLength : -1) >= 0) {
                        accepted = true;
                    }
                } else {
                    accepted = true;
                }
                return accepted;
            }
            case 3: {
                KeyValue pair = (KeyValue) obj;
                // The value text is cut to 200 characters before joining.
                return StringFormat.concat((String) pair.key, ": ", TextUtils2.truncate(200, (String) pair.value));
            }
            case 4:
                try {
                    return CameraCapabilityParser.printable((String) obj);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            case 5: {
                String str = (String) obj;
                StringBuilder sb = new StringBuilder();
                int length2 = str.length();
                for (int i3 = 0; i3 < length2; i3++) {
                    char cCharAt = str.charAt(i3);
                    // Keeps only printable ASCII 0x20 to 0x7E, then limits the result to 40
                    // characters.
                    if (' ' <= cCharAt && cCharAt < 127) {
                        sb.append(cCharAt);
                    }
                }
                return TextUtils2.truncate(40, sb.toString());
            }
            case 6:
                try {
                    return CameraCapabilityParser.printable((String) obj);
                } catch (java.io.IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            case 7:
                return ((CarLinkApp) obj).id;
            case 8: {
                Attribute record = (Attribute) obj;
                // Selects records with kind 2 and code 2. Kind 10 applies the same test.
                return record.kind == 2 && record.code == 2;
            }
            case 9: {
                Attribute record = (Attribute) obj;
                // The record value must be a byte array of nested TLV entries. Only the first
                // matching entry of each kind is used.
                ArrayList entries = MathUtils.parseTlvs((byte[]) record.value);
                int size = entries.size();
                Attribute idEntry = null;
                for (int i = 0; i < size; i++) {
                    Attribute candidate = (Attribute) entries.get(i);
                    if (candidate.kind == 1 && candidate.code == 0) {
                        idEntry = candidate;
                        break;
                    }
                }
                Serializable idPayload = idEntry != null ? idEntry.value : null;
                Long id = idPayload instanceof Long ? (Long) idPayload : null;
                // Without a Long id under kind 1, code 0, the record is dropped before any image
                // work.
                if (id == null) {
                    return null;
                }
                int size2 = entries.size();
                Attribute imageEntry = null;
                for (int i = 0; i < size2; i++) {
                    Attribute candidate = (Attribute) entries.get(i);
                    if (candidate.kind == 5 && candidate.code == 2) {
                        imageEntry = candidate;
                        break;
                    }
                }
                Serializable imagePayload = imageEntry != null ? imageEntry.value : null;
                byte[] image = imagePayload instanceof byte[] ? (byte[]) imagePayload : null;
                if (image == null) {
                    return null;
                }
                BitmapFactory.Options options = new BitmapFactory.Options();
                // The first pass reads only the dimensions, so the image is not fully decoded
                // before its size is checked.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(image, 0, image.length, options);
                int max = Math.max(options.outWidth, options.outHeight);
                // Undecodable data leaves non-positive dimensions, and images above 4096 pixels on
                // a side are refused. Both cases yield null.
                if (1 <= max && max < 4097) {
                    options.inJustDecodeBounds = false;
                    int scale = (max + 255) / 256;
                    // The sample size is the largest power of two not above the ceiling of max /
                    // 256. A 1000 px image gives 4 (about 250 px), and 700 px gives 3, rounded
                    // down to 2.
                    options.inSampleSize = Integer.highestOneBit(scale >= 1 ? scale : 1);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length, options);
                    if (bitmap != null) {
                        return new KeyValue(id, bitmap);
                    }
                }
                return null;
            }
            case 10: {
                Attribute record = (Attribute) obj;
                return record.kind == 2 && record.code == 2;
            }
            case 11: {
                Attribute record = (Attribute) obj;
                ArrayList entries = MathUtils.parseTlvs((byte[]) record.value);
                int size = entries.size();
                Attribute idEntry = null;
                for (int i = 0; i < size; i++) {
                    Attribute candidate = (Attribute) entries.get(i);
                    if (candidate.kind == 1 && candidate.code == 0) {
                        idEntry = candidate;
                        break;
                    }
                }
                Serializable idPayload = idEntry != null ? idEntry.value : null;
                // Unlike kind 9, the id is looked up here but checked only at the end, together
                // with the text.
                Long id = idPayload instanceof Long ? (Long) idPayload : null;
                int size2 = entries.size();
                Attribute textEntry = null;
                for (int i = 0; i < size2; i++) {
                    Attribute candidate = (Attribute) entries.get(i);
                    if (candidate.kind == 2 && candidate.code == 2) {
                        textEntry = candidate;
                        break;
                    }
                }
                Serializable textPayload = textEntry != null ? textEntry.value : null;
                byte[] textBytes = textPayload instanceof byte[] ? (byte[]) textPayload : null;
                String text = null;
                if (textBytes != null) {
                    Charset charset = StandardCharsets.UTF_8;
                    text = new String(textBytes, charset);
                }
                // A blank or missing name, or a missing id, yields null rather than an app entry.
                if (id != null && text != null && !TextUtils2.isBlank(text)) {
                    return new CarLinkApp(id.longValue(), text, null);
                }
                return null;
            }
            case 12:
                Log.i("CarlinkReceiver", (String) obj);
                return unitValue;
            case 13: {
                File file = (File) obj;
                if (file.isFile()) {
                    String name = file.getName();
                    // Keeps regular files whose name ends in ".so"; directories and other
                    // non-files are rejected first.
                    if (Strings.endsWith(name, ".so", false)) {
                        return true;
                    }
                }
                return false;
            }
            case 14: {
                MatcherHolder matcherHolder = (MatcherHolder) obj;
                // Replaces the matched text with a placeholder that carries only its character
                // count. Kind 15 does the same.
                return StringFormat.surround(matcherHolder.matcher.group().length(), "<隐去 ", " 字符>");
            }
            case 15: {
                MatcherHolder matcherHolder = (MatcherHolder) obj;
                return StringFormat.surround(matcherHolder.matcher.group().length(), "<隐去 ", " 字符>");
            }
            case 16:
                Log.d("HicarDirectSession", (String) obj);
                return unitValue;
            case 17: {
                DescriptorBuilder registry = (DescriptorBuilder) obj;
                // Registers the five JSON element kinds in this order. Each sits behind a deferred
                // descriptor, so its provider is consulted only when needed.
                DescriptorBuilder.element(registry, "JsonPrimitive", new DeferredDescriptor(new DescriptorProvider(2)));
                DescriptorBuilder.element(registry, "JsonNull", new DeferredDescriptor(new DescriptorProvider(3)));
                DescriptorBuilder.element(registry, "JsonLiteral", new DeferredDescriptor(new DescriptorProvider(4)));
                DescriptorBuilder.element(registry, "JsonObject", new DeferredDescriptor(new DescriptorProvider(5)));
                DescriptorBuilder.element(registry, "JsonArray", new DeferredDescriptor(new DescriptorProvider(6)));
                return unitValue;
            }
            case 18: {
                Map.Entry entry = (Map.Entry) obj;
                String str4 = (String) entry.getKey();
                JsonValue jsonValue = (JsonValue) entry.getValue();
                StringBuilder sb2 = new StringBuilder();
                // The key is written through the JSON string writer, and the value by its own
                // toString.
                StringUtils.appendJsonString(sb2, str4);
                sb2.append(':');
                sb2.append(jsonValue);
                return sb2.toString();
            }
            case 19: {
                KeyValue pair = (KeyValue) obj;
                return StringFormat.concat((String) pair.key, ": ", TextUtils2.truncate(200, (String) pair.value));
            }
            case 20:
                return MiracastScreenMirror.consumeInts((int[]) obj);
            case 21:
                return unitValue;
            case 22: {
                KeyValue pair = (KeyValue) obj;
                return pair.key + ":" + pair.value;
            }
            case 23:
                return ((Throwable) obj).getCause();
            case 24: {
                // Masking with 255 maps a negative byte into 0 to 255, so -1 prints as "ff" rather
                // than as a sign-extended value.
                Object[] objArr = {Integer.valueOf(((Byte) obj).byteValue() & 255)};
                return String.format("%02x", Arrays.copyOf(objArr, objArr.length));
            }
            case 25:
                return ((UsbChannel) obj).describe();
            case 26: {
                long j = ((Long) obj).longValue();
                // Element 0 is a layout code, and element 1 goes into the id and the profile. Only
                // codes 0 to 2 are accepted.
                int[] iArrRayneoDisplayProfile = NativeBridge.INSTANCE.rayneoDisplayProfile(j);
                int i4 = iArrRayneoDisplayProfile[0];
                DisplayKind fullSbs = DisplayKind.FULL_SBS_3D;
                DisplayKind displayKind = fullSbs;
                switch (i4) {
                    case 0:
                        displayKind = DisplayKind.MONO_2D;
                        break;
                    case 1:
                        // Code 1 keeps the full side-by-side default.
                        break;
                    case 2:
                        displayKind = DisplayKind.HALF_SBS_3D;
                        break;
                    default:
                        Logger2.w("RayNeo native layout invalid");
                        return null;
                }
                String kindName = displayKind.name().toLowerCase(Locale.ROOT);
                // Full side-by-side is 3840 wide and the other layouts 1920, all 1080 high. Code 2
                // with element 1 = 60 gives an id ending in "half_sbs_3d_60".
                return new GlassesDisplayProfile("rayneo_air_" + kindName + "_" + iArrRayneoDisplayProfile[1], displayKind == fullSbs ? 3840 : 1920, 1080, iArrRayneoDisplayProfile[1], displayKind, null, 224);
            }
            case 27:
                return NativeBridge.INSTANCE.setRayneoMonoLayout(((Long) obj).longValue());
            case 28: {
                long j2 = ((Long) obj).longValue();
                float[] fArrRayneoPanelFov = NativeBridge.INSTANCE.rayneoPanelFov(j2);
                // A null array from the native side means no field-of-view data, so null is
                // returned. Otherwise its first four floats build the SensorInfo.
                if (fArrRayneoPanelFov == null) {
                    return null;
                }
                return new SensorInfo(fArrRayneoPanelFov[0], fArrRayneoPanelFov[1], fArrRayneoPanelFov[2], fArrRayneoPanelFov[3]);
            }
            default:
                return unitValue;
        }
    }
}
