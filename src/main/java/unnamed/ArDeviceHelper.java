package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.RouteInfo;
import android.os.SystemClock;
import android.util.Log;

import com.nortevo.arctrl.ZipDepthProcessor;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.util.BigIntegers;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigInteger;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.UUID;
import java.util.concurrent.CancellationException;

import javax.net.ssl.SSLSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances differ only by variant. decode and encode branch on it, and 11 is the only value with its own
 * case.
 */
public final class ArDeviceHelper implements SocketAdapterFactory, org.bouncycastle.crypto.signers.DSAEncoding,
        JcaProvider {
    /**
     * Static, so every instance shares it. Once a probe has set it, selectDepthEngine returns it
     * without probing again; it stays null until a probe passes.
     */
    public static BackendSpec selectedBackend;
    /**
     * Holds the processor from the winning probe. selectDepthEngine closes the previous value
     * before it stores a new one, so this field keeps at most one processor open.
     */
    public static ZipDepthProcessor activeProcessor;
    /**
     * Stays NaN until a probe succeeds. formatMs prints that as "unknown", which is what
     * selectDepthEngine's cached-path progress message would show.
     */
    public static double selectedInferenceMs = Double.NaN;
    /**
     * Must be assigned from outside. While it is null, loadCalibration returns null and
     * saveCalibration drops its data without any error.
     */
    public static SharedPreferences calibrationPreferences;
    /**
     * The byte argument only selects the two-argument constructor and is ignored. Of these
     * instances, only variantEleven reaches the case 11 branches of decode and encode.
     */
    public static final ArDeviceHelper variantOne = new ArDeviceHelper((byte) 0, 1);
    public static final ArDeviceHelper variantTwo = new ArDeviceHelper((byte) 0, 2);
    public static final ArDeviceHelper variantThree = new ArDeviceHelper((byte) 0, 3);
    public static final ArDeviceHelper variantFour = new ArDeviceHelper((byte) 0, 4);
    public static final ArDeviceHelper variantFive = new ArDeviceHelper((byte) 0, 5);
    public static final ArDeviceHelper variantSeven = new ArDeviceHelper((byte) 0, 7);
    public static final ArDeviceHelper variantEight = new ArDeviceHelper((byte) 0, 8);
    public static final ArDeviceHelper variantNine = new ArDeviceHelper((byte) 0, 9);
    public static final ArDeviceHelper variantEleven = new ArDeviceHelper((byte) 0, 11);
    public static final ArDeviceHelper variantTwelve = new ArDeviceHelper((byte) 0, 12);
    public static final ArDeviceHelper variantThirteen = new ArDeviceHelper((byte) 0, 13);
    public static final ArDeviceHelper variantFourteen = new ArDeviceHelper((byte) 0, 14);
    /**
     * Fixed at construction. decode and encode switch on it on each call.
     */
    public final int variant;

    public ArDeviceHelper(int modulus) {
        // Always 22, which is not 11, so decode and encode take their default branch for instances built
        // here.
        variant = 22;
        // Precomputed reductions for the bit lengths needed by exponent (modulus - 2).
        HashMap precomputed = new HashMap<>();
        // Worked example: modulus 101 gives exponent 99, which is binary 1100011.
        int exponent = modulus - 2;
        // The bit length of the exponent: 7 for 99.
        int bitCount = 32 - Integer.numberOfLeadingZeros(exponent);
        // -modulus^-1 mod 2^32 is the constant reducePowerOfTwo needs. inverseMod2Pow32 yields an
        // inverse only for odd input, so modulus must be odd.
        int negInverse = inverseMod2Pow32(-modulus);
        // For 99 the shifts run 1, 2, 4, 8, 16, 32 and the low-bit keys are 99 & 31 = 3 and 99 &
        // 63 = 35. All of these are below 64, so nothing is stored; only larger exponents add
        // entries.
        for (int bit = 1; bit < bitCount; bit++) {
            int shift = 1 << bit - 1;
            // Keys under 64 are skipped, and containsKey keeps a key from being computed twice
            // when a shift and a low-bit value coincide.
            if (shift >= 64 && !precomputed.containsKey(shift)) {
                precomputed.put(shift, reducePowerOfTwo(modulus, negInverse, shift));
            }
            int mask = 1 << bit;
            // For each set bit, mask - 1 covers every bit below it, so lowBits is the part of the
            // exponent under that bit; bit 6 of 99 gives 35.
            if ((exponent & mask) != 0) {
                mask--;
                int lowBits = mask & exponent;
                if (lowBits >= 64 && !precomputed.containsKey(lowBits)) {
                    precomputed.put(lowBits, reducePowerOfTwo(modulus, negInverse, lowBits));
                }
            }
        }
    }

    /** Audio route entries handed out by lookupCodec. */
    public final java.util.HashMap codecEntries = new java.util.HashMap();

    /**
     * The byte parameter exists only to tell this overload apart from the int constructor.
     */
    public ArDeviceHelper(byte unused, int variant) {
        this.variant = variant;
    }

    public static String formatMs(double value) {
        // NaN fails this comparison and infinities exceed MAX_VALUE, so both print "unknown".
        // String.format without a Locale uses the default locale, so the decimal separator follows
        // the device settings.
        if (Math.abs(value) <= Double.MAX_VALUE) {
            return String.format("%.2f", value);
        }
        return "unknown";
    }

    /** The inverse of an odd value mod 2^32, by Newton steps (each doubles the correct low bits). */
    public static int inverseMod2Pow32(int value) {
        // An odd value squared is 1 mod 8, so the value is its own inverse to 3 bits. The five
        // steps give 6, 12, 24 and then 48 correct bits, which covers all 32. Example: 3 yields
        // 0xAAAAAAAB, and 3 * 0xAAAAAAAB wraps to 1.
        int inverse = value;
        for (int i = 0; i < 5; i++) {
            inverse *= 2 - value * inverse;
        }
        return inverse;
    }

    /**
     * Montgomery-style reduction of 1: each step divides by a power of two mod modulus, so the
     * result is congruent to 2^-bits mod modulus. negInverse must come from
     * inverseMod2Pow32(-modulus).
     */
    public static int reducePowerOfTwo(int modulus, int negInverse, int bits) {
        int result = 1;
        for (; bits >= 32; bits -= 32) {
            // m = negInverse * result mod 2^32 makes m * modulus + result a multiple of 2^32, so
            // the shift divides exactly and result becomes result * 2^-32 mod modulus. The product
            // stays inside a long as long as modulus is positive.
            result = (int) ((0xffffffffL & negInverse * result) * modulus + result >>> 32);
        }
        if (bits > 0) {
            // -1 >>> -bits shifts by 32 - bits and leaves a mask of the low bits; bits = 5 gives
            // 0x1F. The same step then divides by 2^bits instead of 2^32.
            return (int) ((0xffffffffL & (negInverse * result & -1 >>> -bits)) * modulus + result >>> bits);
        }
        return result;
    }

    /**
     * Returns false for the eight hop-by-hop header names, ignoring case. A null name returns
     * true, because equalsIgnoreCase(null) is false.
     */
    public static boolean isEndToEnd(String name) {
        return !"Connection".equalsIgnoreCase(name) && !"Keep-Alive".equalsIgnoreCase(name)
                && !"Proxy-Authenticate".equalsIgnoreCase(name) && !"Proxy-Authorization".equalsIgnoreCase(name)
                && !"TE".equalsIgnoreCase(name) && !"Trailers".equalsIgnoreCase(name)
                && !"Transfer-Encoding".equalsIgnoreCase(name) && !"Upgrade".equalsIgnoreCase(name);
    }

    public static void throwMalformedAuth() {
        // sneakyThrow lets the FrameException leave without a throws clause. Callers still write
        // throw null after calling this, but that line never runs.
        try {
            throw new FrameException("\u8ba4\u8bc1\u6d88\u606f\u5b57\u6bb5\u7f3a\u5931\u6216\u683c\u5f0f\u4e0d\u5bf9", null);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Builds a JSON snapshot of the process-bound network, the active network, the kernel
     * interfaces and every network the ConnectivityManager knows. Any part that fails is written
     * into the snapshot as an error string.
     */
    public static JSONObject describeNetworks(Context context) throws JSONException {
        ConnectivityManager manager = (ConnectivityManager) SystemServices.getConnectivityService(context);
        JSONObject state = new JSONObject();
        Network boundNetwork = manager.getBoundNetworkForProcess();
        Object boundId;
        // An absent network and a null toString both become JSONObject.NULL, so the key is written
        // with an explicit JSON null.
        if (boundNetwork == null || (boundId = boundNetwork.toString()) == null) {
            boundId = JSONObject.NULL;
        }
        state.put("boundNetwork", boundId);
        Network activeNetwork = manager.getActiveNetwork();
        Object activeId;
        if (activeNetwork == null || (activeId = activeNetwork.toString()) == null) {
            activeId = JSONObject.NULL;
        }
        state.put("activeNetwork", activeId);
        // If interface enumeration fails, the failure goes into kernelInterfacesError and the
        // network list is still built.
        try {
            JSONArray kernelInterfaces = new JSONArray();
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            if (networkInterfaces != null) {
                ArrayList<NetworkInterface> interfaces = Collections.list(networkInterfaces);
                for (NetworkInterface networkInterface : interfaces) {
                    JSONObject entry = new JSONObject().put("name", networkInterface.getName())
                            .put("index", networkInterface.getIndex()).put("up", networkInterface.isUp())
                            .put("loopback", networkInterface.isLoopback()).put("mtu", networkInterface.getMTU());
                    List<InterfaceAddress> interfaceAddresses = networkInterface.getInterfaceAddresses();
                    // Each address is written as host/prefix; the short prefix length is cast to
                    // int so that an int is printed.
                    ArrayList addresses = new ArrayList<>(interfaceAddresses.size());
                    for (InterfaceAddress address : interfaceAddresses) {
                        addresses.add(address.getAddress().getHostAddress() + "/" + (int) address.getNetworkPrefixLength());
                    }
                    kernelInterfaces.put(entry.put("addresses", new JSONArray(addresses)));
                }
            }
            state.put("kernelInterfaces", kernelInterfaces);
        } catch (Throwable e) {
            state.put("kernelInterfacesError", String.valueOf(e));
        }
        JSONArray networks = new JSONArray();
        Network[] allNetworks = manager.getAllNetworks();
        for (Network network : allNetworks) {
            JSONObject entry = new JSONObject().put("id", network.toString());
            // A failure while describing one network leaves that entry with its id and an error
            // string, and the loop goes on to the next network.
            try {
                NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
                LinkProperties linkProperties = manager.getLinkProperties(network);
                Integer mtu = null;
                // Android's JSONObject.put removes the key when given a null value. So when
                // capabilities or link properties are missing, these keys are left out rather than
                // written as JSON null. Each key names the transport or capability constant it
                // reads.
                JSONObject described = entry.put("ethernet",
                        capabilities != null ? Boolean.valueOf(capabilities.hasTransport(3)) : null)
                        .put("vpn", capabilities != null ? Boolean.valueOf(capabilities.hasTransport(4)) : null)
                        .put("wifi", capabilities != null ? Boolean.valueOf(capabilities.hasTransport(1)) : null)
                        .put("internet", capabilities != null ? Boolean.valueOf(capabilities.hasCapability(12)) : null)
                        .put("validated", capabilities != null ? Boolean.valueOf(capabilities.hasCapability(16)) : null)
                        .put("interface", linkProperties != null ? linkProperties.getInterfaceName() : null);
                if (linkProperties != null) {
                    mtu = linkProperties.getMtu();
                }
                described = described.put("mtu", mtu);
                // Starts as empty lists, so addresses and routes are written as arrays even when
                // link properties are absent.
                Collection addresses = Collections.emptyList();
                List<LinkAddress> linkAddresses;
                if (linkProperties != null && (linkAddresses = linkProperties.getLinkAddresses()) != null) {
                    ArrayList list = new ArrayList<>(linkAddresses.size());
                    for (LinkAddress address : linkAddresses) {
                        list.add(address.toString());
                    }
                    addresses = list;
                }
                described = described.put("addresses", new JSONArray(addresses));
                Collection routes = Collections.emptyList();
                if (linkProperties != null) {
                    List<RouteInfo> routeInfos = linkProperties.getRoutes();
                    if (routeInfos != null) {
                        ArrayList list = new ArrayList<>(routeInfos.size());
                        for (RouteInfo info : routeInfos) {
                            list.add(info.toString());
                        }
                        routes = list;
                    }
                }
                described.put("routes", new JSONArray(routes));
            } catch (Throwable e) {
                entry.put("error", String.valueOf(e));
            }
            networks.put(entry);
        }
        state.put("networks", networks);
        return state;
    }

    public static Capabilities vitureFov(int opticalModel, int width, int height, boolean includePanelSize) {
        double diagonalDegrees;
        // Maps each listed optical model to its nominal diagonal field of view in degrees. Any
        // other model goes to Throws.throwError.
        switch (opticalModel) {
            case 4113:
            case 4115:
            case 4117:
            case 4119:
            case 4123:
                diagonalDegrees = 43.0;
                break;
            case 4121:
            case 4125:
                diagonalDegrees = 46.0;
                break;
            case 4353:
            case 4356:
            case 4385:
            case 4417:
            case 4433:
                diagonalDegrees = 52.0;
                break;
            case 4401:
            case 4865:
                diagonalDegrees = 50.0;
                break;
            case 4609:
            case 4625:
                diagonalDegrees = 58.0;
                break;
            default:
                Throws.throwError("Unknown VITURE optical model");
                return null;
        }
        // A zero or negative width or height goes to the requirement failure at the end.
        if (width > 0 && height > 0) {
            double aspect = (double) width / height;
            // The diagonal half-angle tangent is split by the aspect ratio. For 1920x1080 at 52
            // degrees: tan 26 is 0.4877, the aspect is 1.7778, and sqrt(1.7778^2 + 1) is 2.0397.
            // That gives a vertical tangent of 0.2391 and a horizontal one of 0.4251, whose
            // hypotenuse is 0.4877 again.
            float vertical = (float) (Math.tan(Math.toRadians(diagonalDegrees) / 2.0) / Math.sqrt(aspect * aspect + 1.0));
            float horizontal = (float) (vertical * aspect);
            // The tangents are symmetric about the centre: negative and positive horizontal, then
            // positive and negative vertical.
            SensorInfo tangents = new SensorInfo(-horizontal, horizontal, vertical, -vertical);
            // The id carries the model in hex and the diagonal as a whole number; model 4353
            // appears as 1101, with 52 degrees.
            String hexModel = Integer.toString(opticalModel, 16);
            String id = "viture." + hexModel + ".nominal-diagonal-" + (int) diagonalDegrees + "-degrees.full-panel";
            // Panel size is attached only when includePanelSize is set; otherwise both values are
            // null.
            Integer panelWidth = includePanelSize ? Integer.valueOf(width) : null;
            Integer panelHeight = includePanelSize ? Integer.valueOf(height) : null;
            return new Capabilities(tangents, FovSource.NOMINAL_SPEC_APPROXIMATION, id, panelWidth, panelHeight);
        }
        Throws.throwIllegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Trace: 1 and 14 give MEDIA, 12 gives NAVIGATION, 2 and 3 give CALL, and 6 gives RINGTONE. 4,
     * 5, 7 to 11, 13, 16, 17 and 18 give VOICE. Anything else, such as 0, 15, 19 or a negative
     * value, gives null.
     */
    public static AudioCategory audioCategoryForUsage(int usage) {
        if (usage != 1 && usage != 14) {
            if (usage == 12) {
                return AudioCategory.NAVIGATION;
            }
            if (usage != 2 && usage != 3) {
                if (usage == 6) {
                    return AudioCategory.RINGTONE;
                }
                if (usage != 4 && usage != 5 && (7 > usage || usage >= 12) && usage != 13 && usage != 16
                        && usage != 17 && usage != 18) {
                    return null;
                }
                return AudioCategory.VOICE;
            }
            return AudioCategory.CALL;
        }
        return AudioCategory.MEDIA;
    }

    public static List defaultFrequencyCommands(int model) {
        // An unknown model gives a null product and so a null family, which fails the requirement
        // below.
        VitureProduct info = (VitureProduct) ProductRegistry.products.get(model);
        if ((info != null ? info.family : null) == ProtocolGeneration.GEN1_V1) {
            if (supportsFrequencySelector(model, 1)) {
                // Two frames, in order: command 24 with payload 2, then command 21 with payload 1.
                // Mask 4 has bit 2 clear, so buildCommandWithDefaults keeps both payloads.
                return Arrays.asList(new byte[][]{buildCommandWithDefaults(24, 4, new byte[]{2}),
                        buildCommandWithDefaults(21, 4, new byte[]{1})});
            }
            Throws.throwIllegalArgument("Failed requirement.");
            return null;
        }
        Throws.throwIllegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Selector 1 is the default rate and 0 the raw rate. The product table carries no per-product
     * selector list, so every gen1 product is taken to offer both.
     */
    public static boolean supportsFrequencySelector(int model, int selector) {
        VitureProduct product = (VitureProduct) ProductRegistry.products.get(model);
        // False for an unknown model, for a family other than GEN1_V1, and for any selector other
        // than 0 or 1.
        return product != null && product.family == ProtocolGeneration.GEN1_V1 && (selector == 0 || selector == 1);
    }

    /**
     * Returns the selector frames for raw output, or fails for a model that is not registered or
     * is not in the gen1 family.
     */
    public static List rawFrequencyCommands(int model) {
        Object entry = ProductRegistry.products.get(model);
        if (entry != null) {
            VitureProduct info = (VitureProduct) entry;
            if (info.family == ProtocolGeneration.GEN1_V1) {
                if (supportsFrequencySelector(model, 0)) {
                    // The same first frame as the default sequence, command 24 with payload 2,
                    // built directly.
                    byte[] select = buildCommand(24, new byte[]{2});
                    // Products that do not enable raw output the legacy way take the extended
                    // selector command.
                    boolean extended = !info.legacyRawEnable;
                    // The second frame is command 21 with payload 2 for legacy products and
                    // command 83 with payload 1 for the rest.
                    return Arrays.asList(new byte[][]{select,
                            buildCommand(extended ? 83 : 21, new byte[]{extended ? (byte) 1 : (byte) 2})});
                }
                Throws.throwInvalidArgument(info.name.concat(" does not support RAW frequency selector 2"));
                return null;
            }
            Throws.throwIllegalArgument("Failed requirement.");
            return null;
        }
        Throws.throwIllegalArgument("Required value was null.");
        return null;
    }

    /**
     * Appends one JSON line describing a USB or network stage: timestamps, process id, every
     * attached USB device, whether the chosen device is still present, and the network snapshot.
     */
    public static void recordNetworkEvidence(Context context, UsbDevice device, String stage, String detail,
            Throwable error) {
        // Everything sits inside this try, so a failure of any kind, a null device included, ends
        // as a logged warning tagged with the stage and never reaches the caller.
        try {
            // init runs before append on every call.
            NetworkEvidenceLog.init(context);
            JSONObject evidence = new JSONObject().put("wallMs", System.currentTimeMillis())
                    .put("elapsedMs", SystemClock.elapsedRealtime()).put("pid", android.os.Process.myPid())
                    .put("stage", stage).put("detail", detail);
            if (error != null) {
                evidence.put("exception", String.valueOf(error));
            }
            UsbManager usbManager = (UsbManager) SystemServices.getUsbService(context);
            Object deviceName = device.getDeviceName();
            evidence.put("selectedDevice", deviceName == null ? JSONObject.NULL : deviceName);
            try {
                Collection<UsbDevice> attached = usbManager.getDeviceList().values();
                // The devices are sorted by device name, so consecutive records list them in the
                // same order.
                List<UsbDevice> devices = CollectionUtils2.sortedWith(attached,
                        java.util.Comparator.comparing(UsbDevice::getDeviceName));
                JSONArray usbDevices = new JSONArray();
                for (UsbDevice candidate : devices) {
                    Object entry;
                    try {
                        entry = describeUsbDevice(usbManager, candidate,
                                StringUtils.areEqual(candidate.getDeviceName(), device.getDeviceName()));
                    } catch (Throwable e) {
                        entry = new JSONObject().put("deviceName", candidate.getDeviceName()).put("error", String.valueOf(e));
                    }
                    usbDevices.put(entry);
                }
                evidence.put("usbDevices", usbDevices);
                boolean stillAttached = false;
                // Counts as still attached only when name, vendor id and product id all match. A
                // different device that reuses the name gives false.
                for (UsbDevice candidate : devices) {
                    if (StringUtils.areEqual(candidate.getDeviceName(), device.getDeviceName())
                            && candidate.getVendorId() == device.getVendorId()
                            && candidate.getProductId() == device.getProductId()) {
                        stillAttached = true;
                        break;
                    }
                }
                evidence.put("selectedStillAttached", Boolean.valueOf(stillAttached));
                boolean nameStillPresent = false;
                for (UsbDevice candidate : devices) {
                    if (StringUtils.areEqual(candidate.getDeviceName(), device.getDeviceName())) {
                        nameStillPresent = true;
                        break;
                    }
                }
                // The stale device object is described only when its name has vanished. If another
                // device reuses the name, selectedStillAttached is false and no detachedSelection
                // is written.
                if (!nameStillPresent) {
                    evidence.put("detachedSelection", describeUsbDevice(usbManager, device, true));
                }
            } catch (Throwable e) {
                evidence.put("usbError", String.valueOf(e));
            }
            Object network;
            try {
                // A failed network snapshot is stored as an error object, so the record is still
                // appended.
                network = describeNetworks(context);
            } catch (Throwable e) {
                network = new JSONObject().put("error", String.valueOf(e));
            }
            evidence.put("network", network);
            NetworkEvidenceLog.append(evidence.toString());
        } catch (Throwable e) {
            Log.w("OneNetworkSelection", "Cannot record network evidence stage=".concat(stage), e);
        }
    }

    /**
     * A missing field, undecodable hex (350 is passed as the size limit) or an empty result all
     * throw. readExchangeData, by contrast, passes 4096 and accepts an empty value.
     */
    public static byte[] readExAuthInfo(JsonObject message) {
        String encoded = BluetoothAddressStore.getString(message, "exAuthInfo");
        if (encoded == null) {
            throwMalformedAuth();
            // Never runs: throwMalformedAuth always throws.
            throw null;
        }
        byte[] bytes = BluetoothAddressStore.decodeHex(350, encoded);
        if (bytes == null) {
            throwMalformedAuth();
            throw null;
        }
        if (bytes.length == 0) {
            throwMalformedAuth();
            throw null;
        }
        return bytes;
    }

    /**
     * A missing field and undecodable hex both throw, but an empty byte array is returned as it
     * is.
     */
    public static byte[] readBytesField(int maxLength, JsonObject message, String key) {
        String encoded = BluetoothAddressStore.getString(message, key);
        byte[] bytes;
        if (encoded == null) {
            bytes = null;
        } else {
            bytes = BluetoothAddressStore.decodeHex(maxLength, encoded);
        }
        if (bytes == null) {
            throwMalformedAuth();
            throw null;
        }
        return bytes;
    }

    public static int readOperationCode(JsonObject message) {
        Integer code = BluetoothAddressStore.asIntegerOrNull(BluetoothAddressStore.getField(message, "operationCode"));
        if (code == null) {
            throwMalformedAuth();
            throw null;
        }
        int value = code;
        // -1 is rejected as well as a missing or non-integer value.
        if (value == -1) {
            throwMalformedAuth();
            throw null;
        }
        return value;
    }

    public static FrameSpan readVersionRange(JsonObject message) {
        // "version" must be a nested object, and both of its strings must be present.
        ObjectHolder element = BluetoothAddressStore.getObject(message, "version");
        JsonObject version;
        if (element instanceof JsonObject) {
            version = (JsonObject) element;
        } else {
            version = null;
        }
        if (version == null) {
            throwMalformedAuth();
            throw null;
        }
        String current = BluetoothAddressStore.getString(version, "currentVersion");
        if (current == null) {
            throwMalformedAuth();
            throw null;
        }
        String minimum = BluetoothAddressStore.getString(version, "minVersion");
        if (minimum == null) {
            throwMalformedAuth();
            throw null;
        }
        // The current version is parsed before the minimum, but they are stored in (minimum,
        // current) order.
        EcPoint currentVersion = EcPoint.parse(current);
        EcPoint minimumVersion = EcPoint.parse(minimum);
        // (minimum, current), the order parseVersionRange gives.
        return new FrameSpan(minimumVersion, currentVersion);
    }

    /**
     * A sample timed by the device counter. position is the accelerometer vector, rotation the
     * gyroscope, quality the temperature and counter the host receive time (ns). Returns null if
     * any position or rotation value is NaN or infinite. position must hold at least 3 values, and
     * only the first 3 are kept. All arrays are copied, so callers may reuse their buffers.
     */
    public static SensorSample buildDeviceCounterSample(long timestamp, float[] position, float[] rotation,
            float quality, long counter, byte[] raw) {
        // i is declared here and used only by the copy loop below.
        int i = 0;
        // NaN fails the <= test and infinities exceed MAX_VALUE, so any non-finite value in either
        // array returns null before anything is copied.
        for (float value : position) {
            if (!(Math.abs(value) <= Float.MAX_VALUE)) {
                return null;
            }
        }
        for (float value : rotation) {
            if (!(Math.abs(value) <= Float.MAX_VALUE)) {
                return null;
            }
        }
        float[] scaled = new float[3];
        // Copies the first three position values. A position array shorter than 3 throws
        // ArrayIndexOutOfBoundsException here.
        for (; i < 3; i++) {
            scaled[i] = position[i] * 1.0F;
        }
        float[] positionCopy = Arrays.copyOf(scaled, 3);
        float[] rotationCopy = Arrays.copyOf(rotation, rotation.length);
        ImuTransportMetadata diagnostics = new ImuTransportMetadata(null, null, null, null, null, null, null, null, null, null,
                null, null, null, null, 14335);
        // raw must not be null; Arrays.copyOf throws NullPointerException on a null array.
        byte[] rawCopy = Arrays.copyOf(raw, raw.length);
        TimestampSource source = new TimestampSource(TimestampDomain.DEVICE_COUNTER, "viture.device-counter");
        return new SensorSample(timestamp, positionCopy, rotationCopy, null, quality, 1, counter, null, diagnostics,
                rawCopy, source, 128);
    }

    /**
     * Returns the Long of the last attribute with this kind and code 0, or null.
     */
    public static Long findLongValue(int tag, ArrayList values) {
        ListIterator iterator = values.listIterator(values.size());
        Attribute found = null;
        // Searches from the end, so the last matching attribute wins. If that match holds
        // something other than a Long, null is returned and earlier matches are not tried.
        while (iterator.hasPrevious()) {
            Attribute candidate = (Attribute) iterator.previous();
            if (candidate.kind == tag && candidate.code == 0) {
                found = candidate;
                break;
            }
        }
        Serializable value;
        if (found != null) {
            value = found.value;
        } else {
            value = null;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        return null;
    }

    /**
     * Returns the byte array of the last attribute with this kind and code 2, or a new empty array
     * if there is none or the value is not a byte array.
     */
    public static final byte[] findBytesValue(int tag, ArrayList values) {
        ListIterator iterator = values.listIterator(values.size());
        Attribute found = null;
        while (iterator.hasPrevious()) {
            Attribute candidate = (Attribute) iterator.previous();
            if (candidate.kind == tag && candidate.code == 2) {
                found = candidate;
                break;
            }
        }
        Serializable value;
        if (found != null) {
            value = found.value;
        } else {
            value = null;
        }
        byte[] bytes = null;
        if (value instanceof byte[]) {
            bytes = (byte[]) value;
        }
        if (bytes == null) {
            return new byte[0];
        }
        return bytes;
    }

    public static final CipherSuite registerCipherSuite(ArDeviceHelper companion, String javaName) {
        CipherSuite suite = new CipherSuite(javaName);
        // Replaces any suite already registered under this name. The companion argument is not
        // read.
        CipherSuite.INSTANCES.put(javaName, suite);
        return suite;
    }

    public static final void checkRange(byte[] bytes, int offset, int length, String label) {
        // Comparing offset with bytes.length - length avoids the int overflow that offset + length
        // could cause. Example: a 10-byte array with offset 8 and length 3 fails because 8 > 7.
        if (offset < 0 || length < 0 || offset > bytes.length - length) {
            String message = label + "\u8303\u56f4\u975e\u6cd5: offset=" + offset + " length=" + length + " size="
                    + bytes.length;
            throw new IllegalArgumentException(message);
        }
    }

    public static final HttpResponse stripBody(HttpResponse response) {
        // A null response, or one without a body, comes back as the same object. Otherwise a copy
        // is built with the body cleared.
        if ((response != null ? response.body : null) != null) {
            HttpResponse.Builder builder = response.newBuilder();
            builder.body = null;
            response = builder.build();
        }
        return response;
    }

    public static final UUID bluetoothUuid(ArDeviceHelper companion, String shortId) {
        // Expands a short id into the Bluetooth base UUID; "180d" becomes
        // 0000180d-0000-1000-8000-00805f9b34fb.
        return UUID.fromString("0000" + shortId + "-0000-1000-8000-00805f9b34fb");
    }

    /**
     * Polls readMode until accept approves a non-null value, giving up after 20 seconds of
     * elapsedRealtime or when active turns false. Cancellation, timeout and any other exception
     * leave unwrapped through sneakyThrow.
     */
    public static Object awaitValue(ArDeviceHelper companion, String label, CastController active,
            CastController readMode, Transform accept) {
        try {
            // elapsedRealtime is monotonic, so changes to the wall clock do not move the deadline.
            long deadline = SystemClock.elapsedRealtime() + 20000L;
            // active is checked before each read. An interrupt set on the thread ends the loop
            // with a CancellationException.
            while ((Boolean) active.invoke() && !Thread.currentThread().isInterrupted()) {
                String last;
                try {
                    Object current = readMode.invoke();
                    // last records the latest read, or "unavailable", so the timeout message shows
                    // what the device last reported.
                    last = current == null ? "unavailable"
                            : current instanceof GlassesDisplayProfile ? ((GlassesDisplayProfile) current).id
                            : current.toString();
                    if (current != null && (Boolean) accept.invoke(current)) {
                        return current;
                    }
                } catch (CancellationException e) {
                    throw e;
                } catch (RuntimeException e) {
                    if (!(Boolean) active.invoke()) {
                        throw new CancellationException("Display transition cancelled: ".concat(label));
                    }
                    last = e.getClass().getSimpleName() + ": " + e.getMessage();
                }
                // Reached after each read that is not accepted. Example: with 30 ms left, the loop
                // sleeps 30 ms and reads once more, and then times out if that read also fails.
                long remaining = deadline - SystemClock.elapsedRealtime();
                if (remaining <= 0L) {
                    throw new IllegalStateException(
                            "Display transition timed out after 20000ms: " + label + "; last=" + last);
                }
                // The sleep is capped at 100 ms and at the remaining time. An interrupt during the
                // sleep throws InterruptedException, which is rethrown unchanged.
                Thread.sleep(Math.min(100L, remaining));
            }
            throw new CancellationException("Display transition cancelled: ".concat(label));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Frame: FF FE marker, CRC at 2, length at 4, command at 14, payload from 18.
    public static byte[] buildCommand(int command, byte[] payload) {
        // The first bound keeps payload length + 12 within the unsigned 16-bit length field.
        if (command >= 0 && command < 65536 && payload.length <= 65523) {
            // 18 header bytes plus at most 46 payload bytes fill the 64-byte frame; the rest stays
            // zero.
            if (payload.length <= 46) {
                byte[] frame = new byte[64];
                ByteBuffer buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
                // -257 as a short is 0xFEFF, which little-endian order writes as FF then FE.
                buffer.putShort(0, (short) -257);
                // The length field is the payload length plus 12; parseFrame recovers the frame
                // end as that value + 6.
                buffer.putShort(4, (short) (payload.length + 12));
                buffer.putShort(14, (short) command);
                ByteArrayUtil.copyInto(18, 0, 0, 12, payload, frame);
                // The CRC is written last, because it covers the length and command fields already
                // placed. Example: command 24 with payload 2 has length 13, and the CRC runs over
                // bytes 4 through 18.
                buffer.putShort(2, (short) crc16(payload.length + 18, frame));
                return frame;
            }
            Throws.throwIllegalArgument("Failed requirement.");
            return null;
        }
        Throws.throwIllegalArgument("Failed requirement.");
        return null;
    }

    /**
     * Bit 2 of defaultsMask replaces the payload with an empty one. Mask 4, as
     * defaultFrequencyCommands passes, keeps the payload.
     */
    public static byte[] buildCommandWithDefaults(int command, int defaultsMask, byte[] payload) {
        return buildCommand(command, (defaultsMask & 2) != 0 ? new byte[0] : payload);
    }

    // CRC-16/CCITT over bytes 4 until end.
    public static int crc16(int end, byte[] bytes) {
        // Polynomial 0x1021 (4129), starting value 0, most significant bit first, no final XOR. A
        // single byte 0x01 gives 0x1021: seven shifts move the bit to 0x8000, and the eighth shift
        // XORs in the polynomial.
        int crc = 0;
        for (int index = 4; index < end; index++) {
            crc ^= (bytes[index] & 0xff) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (((crc & 0x8000) != 0 ? 4129 : 0) ^ crc << 1) & 0xffff;
            }
        }
        return crc;
    }

    public static VitureFrame parseFrame(int length, byte[] bytes) {
        // The second byte must be 0xFC or 0xFD, because the mask clears its low bit before the
        // comparison.
        if (length >= 18 && length <= bytes.length && (bytes[0] & 0xff) == 255 && (bytes[1] & 0xfe) == 252) {
            ByteBuffer buffer = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            int declared = buffer.getShort(4) & 0xffff;
            int payloadLength = declared - 12;
            // An empty payload (length field 12) is rejected, as is a length field claiming more
            // payload than was received. Example: a length field of 13 means one payload byte,
            // ending at 19, so length must be at least 19.
            if (payloadLength > 0 && payloadLength <= length - 18) {
                int end = declared + 6;
                // The two header words at 6 and 10 are read as unsigned 32-bit values. A CRC
                // mismatch does not reject the frame; it is passed on as a flag.
                VitureFrame frame = new VitureFrame(buffer.getShort(14) & 0xffff, buffer.getInt(6) & 0xffffffffL,
                        buffer.getInt(10) & 0xffffffffL, Arrays.copyOfRange(bytes, 18, end),
                        crc16(end, bytes) == (buffer.getShort(2) & 0xffff));
                // raw keeps every received byte up to length, including any past the declared end.
                frame.raw = Arrays.copyOf(bytes, length);
                return frame;
            }
        }
        return null;
    }

    public static ByteString decodeHex(String hex) {
        // Odd-length input is rejected. Example: "0aFf" gives the bytes 0x0A and 0xFF.
        if (hex.length() % 2 == 0) {
            int size = hex.length() / 2;
            byte[] bytes = new byte[size];
            for (int index = 0; index < size; index++) {
                int charIndex = index * 2;
                int high = hexDigit(hex.charAt(charIndex)) << 4;
                bytes[index] = (byte) (hexDigit(hex.charAt(charIndex + 1)) + high);
            }
            return new ByteString(bytes);
        }
        Throws.throwInvalidArgument("Unexpected hex string: ".concat(hex));
        return null;
    }

    /** The value of one hex digit, either case; anything else is rejected. */
    public static int hexDigit(char c) {
        int value = Character.digit(c, 16);
        if (value < 0) {
            throw new IllegalArgumentException("Unexpected hex digit: " + c);
        }
        return value;
    }

    public static Pose parseHeadPose(VitureFrame frame) {
        // Pose payloads are big-endian, unlike the little-endian frame header. Position is read
        // from bytes 0-11 and rotation from four floats at 20-35; bytes 12-19 are not read. The
        // glasses track orientation only, so the three "position" floats are the roll, pitch and
        // yaw angles (degrees) and the rotation is the quaternion, as Pose holds them.
        if (frame.id == 776) {
            byte[] payload = frame.payload;
            // Frames with another id, or with a payload under 36 bytes, give null. Example:
            // timestampMs 1500 becomes 1,500,000,000 ns.
            if (payload.length >= 36) {
                ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN);
                long timestampNs = frame.timestampMs * 1000000L;
                float[] position = new float[3];
                int i = 0;
                for (int index = 0; index < 3; index++) {
                    position[index] = buffer.getFloat(index * 4);
                }
                float[] rotation = new float[4];
                for (; i < 4; i++) {
                    rotation[i] = buffer.getFloat(i * 4 + 20);
                }
                return new Pose(timestampNs, position, rotation);
            }
        }
        return null;
    }

    public static VitureImuSample parseImuSample(VitureFrame frame) {
        long counter = frame.deviceCounter;
        byte[] payload = frame.payload;
        int command = frame.id;
        // && binds tighter than ||, so the sample is rejected when the id is neither 775 nor 777,
        // or when the payload is under 46 bytes.
        if (command != 775 && command != 777 || payload.length < 46) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(payload).order(ByteOrder.BIG_ENDIAN);
        float[] firstVector = readFloat3(buffer, 0);
        float[] secondVector = readFloat3(buffer, 12);
        long timestampNs = frame.timestampMs * 1000000L;
        // Id 775 reads the float at 24 as the fourth value and a 6-byte big-endian counter from
        // bytes 40 to 45, scaled by 1000.
        if (command == 775) {
            long sampleCounter = 0L;
            for (int index = 40; index < 46; index++) {
                // Six bytes fit inside a long with no overflow. The bytes 00 00 00 01 00 00 give
                // 65536, which becomes 65,536,000.
                sampleCounter = sampleCounter << 8 | payload[index] & 0xffL;
            }
            return new VitureImuSample(firstVector, secondVector, null, buffer.getFloat(24), timestampNs,
                    sampleCounter * 1000L);
        }
        // Id 777 reads a third vector at 24, byte 45 times 0.2 (150 gives 30.0), and two times:
        // the frame's deviceCounter minus the 3-byte values at 36 and 42, scaled by 1000 and added
        // to the frame time in ns.
        return new VitureImuSample(firstVector, secondVector, readFloat3(buffer, 24), (payload[45] & 0xff) * 0.2F,
                (counter - readTimestamp(frame, 36)) * 1000L + timestampNs,
                (counter - readTimestamp(frame, 42)) * 1000L + timestampNs);
    }

    // Reads a 3-byte big-endian value from the payload.
    public static final long readTimestamp(VitureFrame frame, int offset) {
        // Three big-endian bytes, from 0 to 16,777,215; the bytes 01 02 03 give 66051. The bytes
        // are read from frame.payload, not from a buffer.
        long value = 0L;
        for (int index = 0; index <= 2; index++) {
            value = value << 8 | frame.payload[index + offset] & 0xffL;
        }
        return value;
    }

    /**
     * Absolute getFloat calls do not move the buffer position, so callers may read offsets in any
     * order, using the buffer's byte order.
     */
    public static final float[] readFloat3(ByteBuffer buffer, int offset) {
        float[] values = new float[3];
        for (int index = 0; index < 3; index++) {
            values[index] = buffer.getFloat(index * 4 + offset);
        }
        return values;
    }

    /**
     * Describes one device as JSON: ids, permission, catalog model, every configuration with its
     * interfaces and endpoints, the interface ids that are network candidates and, for the
     * selected device, its raw descriptors.
     */
    public static JSONObject describeUsbDevice(UsbManager manager, UsbDevice device, boolean selected)
            throws JSONException {
        Integer ncmSubclass = 13;
        Integer ecmSubclass = 6;
        JSONObject description = new JSONObject().put("deviceName", device.getDeviceName())
                .put("vid", device.getVendorId()).put("pid", device.getProductId()).put("selected", selected)
                .put("permission", manager.hasPermission(device)).put("class", device.getDeviceClass())
                .put("subclass", device.getDeviceSubclass()).put("protocol", device.getDeviceProtocol());
        DeviceInfo catalogEntry = null;
        // The first driver that returns a non-null DeviceInfo decides catalogModel.
        Iterator iterator = DeviceRegistry.drivers.iterator();
        while (iterator.hasNext()) {
            catalogEntry = ((UsbDeviceConnector) iterator.next()).getDeviceInfo(device);
            if (catalogEntry != null) {
                break;
            }
        }
        Object model;
        if (catalogEntry == null || (model = catalogEntry.id) == null) {
            model = JSONObject.NULL;
        }
        description.put("catalogModel", model);
        JSONArray configurations = new JSONArray();
        int configurationCount = device.getConfigurationCount();
        for (int i = 0; i < configurationCount; i++) {
            UsbConfiguration configuration = device.getConfiguration(i);
            JSONObject configurationJson = new JSONObject().put("id", configuration.getId())
                    .put("maxPower", configuration.getMaxPower()).put("selfPowered", configuration.isSelfPowered())
                    .put("remoteWakeup", configuration.isRemoteWakeup());
            JSONArray interfaces = new JSONArray();
            int interfaceCount = configuration.getInterfaceCount();
            for (int index = 0; index < interfaceCount; index++) {
                UsbInterface usbInterface = configuration.getInterface(index);
                boolean networkCandidate;
                // A candidate is a class 2 interface with subclass 6 or 13, or any class 10
                // interface; the reason strings below name these ECM/NCM control and CDC data.
                if (usbInterface.getInterfaceClass() == 2
                        && Arrays.asList(ecmSubclass, ncmSubclass).contains(usbInterface.getInterfaceSubclass())
                        || usbInterface.getInterfaceClass() == 10) {
                    networkCandidate = true;
                } else {
                    networkCandidate = false;
                }
                // candidateReason checks class 10 first, so a data interface is labelled "CDC
                // data" even though it is also a candidate.
                JSONObject interfaceJson = new JSONObject().put("index", index).put("id", usbInterface.getId())
                        .put("alternateSetting", usbInterface.getAlternateSetting())
                        .put("class", usbInterface.getInterfaceClass())
                        .put("subclass", usbInterface.getInterfaceSubclass())
                        .put("protocol", usbInterface.getInterfaceProtocol())
                        .put("networkCandidate", networkCandidate)
                        .put("candidateReason",
                        usbInterface.getInterfaceClass() == 10 ? "CDC data"
                        : networkCandidate ? "CDC ECM/NCM control" : "class/subclass excluded by ownership check");
                JSONArray endpoints = new JSONArray();
                int endpointCount = usbInterface.getEndpointCount();
                for (int e = 0; e < endpointCount; e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    endpoints.put(new JSONObject().put("address", endpoint.getAddress())
                            .put("attributes", endpoint.getAttributes()).put("direction", endpoint.getDirection())
                            .put("type", endpoint.getType()).put("maxPacketSize", endpoint.getMaxPacketSize())
                            .put("interval", endpoint.getInterval()));
                }
                interfaces.put(interfaceJson.put("endpoints", endpoints));
            }
            configurations.put(configurationJson.put("interfaces", interfaces));
        }
        description.put("configurations", configurations);
        ArrayList<Integer> candidateIndexes = new ArrayList<>();
        int deviceInterfaceCount = device.getInterfaceCount();
        // Uses the device-wide interface list. Alternate settings of one interface share an id, so
        // the ids are made distinct before they are stored.
        for (int index = 0; index < deviceInterfaceCount; index++) {
            UsbInterface usbInterface = device.getInterface(index);
            if (usbInterface.getInterfaceClass() == 2
                    && Arrays.asList(ecmSubclass, ncmSubclass).contains(usbInterface.getInterfaceSubclass())
                    || usbInterface.getInterfaceClass() == 10) {
                candidateIndexes.add(index);
            }
        }
        ArrayList<Integer> candidateIds = new ArrayList<>(candidateIndexes.size());
        for (Integer index : candidateIndexes) {
            candidateIds.add(device.getInterface(index.intValue()).getId());
        }
        List distinctIds = CollectionUtils2.distinct(candidateIds);
        description.put("ownershipCandidates", new JSONArray(distinctIds));
        // Only the selected device is opened. Without permission, the status is recorded and the
        // description returns early.
        if (selected) {
            if (!manager.hasPermission(device)) {
                description.put("rawDescriptorsStatus", "permission-denied");
                return description;
            }
            try {
                UsbDeviceConnection connection = manager.openDevice(device);
                // A null connection becomes an exception, which the catch below records as status
                // "failed".
                if (connection == null) {
                    throw new IllegalStateException("openDevice returned null");
                }
                try {
                    byte[] rawDescriptors = connection.getRawDescriptors();
                    description.put("rawDescriptorsStatus", rawDescriptors.length == 0 ? "empty" : "captured")
                            .put("rawDescriptorsBytes", rawDescriptors.length)
                            .put("rawDescriptorsHex", MathUtils.toHex(false, rawDescriptors));
                } finally {
                    // Closes the connection even when reading or hex-encoding the descriptors
                    // throws.
                    connection.close();
                }
            } catch (Throwable e) {
                description.put("rawDescriptorsStatus", "failed").put("rawDescriptorsError", String.valueOf(e));
            }
        }
        return description;
    }

    public static ByteString utf8Bytes(String text) {
        ByteString byteString = new ByteString(text.getBytes(StandardCharsets.UTF_8));
        // Keeps the source string so that the ByteString does not have to decode it again.
        byteString.utf8 = text;
        return byteString;
    }

    /**
     * Parses the comma list written by saveCalibration: 3 bias values, then 9 matrix values.
     * Returns null if preferences are unset, the key is absent, the count is wrong or any value is
     * not finite.
     */
    public synchronized ImuCalibration loadCalibration(String key) {
        SharedPreferences preferences = calibrationPreferences;
        if (preferences != null) {
            String stored = preferences.getString(key, null);
            if (stored != null) {
                Iterable parts = TextUtils2.split(stored, new char[]{','});
                ArrayList values = new ArrayList<>();
                for (String part : (Iterable<String>) parts) {
                    Float value;
                    try {
                        // The pattern accepts signed decimals with optional exponents, NaN and
                        // Infinity. Float.toString output such as 1.0E-5 matches, so saved values
                        // read back.
                        if (part.matches("[+-]?(NaN|Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)")) {
                            value = Float.parseFloat(part);
                        } else {
                            value = null;
                        }
                    } catch (NumberFormatException e) {
                        value = null;
                    }
                    // Parts that do not match are dropped silently, so only the count of valid
                    // parts is checked below; 12 good values plus one bad part still load.
                    if (value != null) {
                        values.add(value);
                    }
                }
                if (values.size() == 12) {
                    for (Object value : values) {
                        // NaN and infinities pass the pattern but are rejected here, and one such
                        // value rejects the whole calibration.
                        if (!(Math.abs(((Number) value).floatValue()) <= Float.MAX_VALUE)) {
                            return null;
                        }
                    }
                    return new ImuCalibration(CollectionUtils2.toFloatArray(values.subList(0, 3)), CollectionUtils2.toFloatArray(values.subList(3, 12)));
                }
                return null;
            }
        }
        return null;
    }

    /**
     * Returns the cached backend, or tries the candidates in order. Each one is prepared, opened
     * and run on a white frame, and the first that passes becomes the shared selectedBackend and
     * activeProcessor. If none passes, an exception lists every failure.
     */
    public BackendSpec selectDepthEngine(Context context, ShowProgressCallback listener, ClosedFlagSet cancellation)
            throws IOException, NoSuchAlgorithmException {
        Integer finished = 100;
        BackendSpec engine;
        // The lock on this is held for the whole probe, so a second caller on this instance waits
        // and then takes the cached path.
        synchronized (this) {
            Context applicationContext = context.getApplicationContext();
            cancellation.checkNotClosed();
            BackendSpec selected = selectedBackend;
            if (selected == null) {
                ArrayList failures = new ArrayList<>();
                List candidates = DepthBackends.candidates();
                Iterator iterator = candidates.iterator();
                int index = 0;
                while (iterator.hasNext()) {
                    // index is incremented before use, so at the bottom of the loop it already
                    // points at the next candidate.
                    index++;
                    BackendSpec candidate = (BackendSpec) iterator.next();
                    cancellation.checkNotClosed();
                    listener.invoke(new Progress("\u63a2\u6d4b " + candidate.displayName(), 0));
                    ZipDepthProcessor processor = null;
                    AccelerationResolution model = null;
                    try {
                        model = DepthBackends.prepareModel(applicationContext, candidate, listener, cancellation);
                        cancellation.checkNotClosed();
                        listener.invoke(new Progress(
                                "\u4f7f\u7528\u7eaf\u767d\u753b\u9762\u6d4b\u8bd5 " + candidate.displayName(), null));
                        processor = ZipDepthProcessorLoader.open(applicationContext, model, listener, cancellation,
                                true);
                        cancellation.checkNotClosed();
                        JSONObject result = new JSONObject(processor.probeWhiteFrame());
                        cancellation.checkNotClosed();
                        // A status other than "ok" fails the candidate, with the processor's error
                        // text or a default message naming it.
                        if (!"ok".equals(result.optString("status"))) {
                            String message = result.optString("error",
                                    candidate.displayName() + " \u767d\u5e27\u6d4b\u8bd5\u5931\u8d25");
                            throw new IllegalStateException(message);
                        }
                        double inferenceMs = result.getDouble("inferenceMs");
                        // Rejects NaN, infinite and negative times.
                        if (!(Math.abs(inferenceMs) <= Double.MAX_VALUE) || !(inferenceMs >= 0.0)) {
                            throw new IllegalStateException(candidate.displayName()
                                    + " \u8fd4\u56de\u65e0\u6548\u63a8\u7406\u65f6\u95f4\uff1a" + inferenceMs);
                        }
                        // A Vulkan backend slower than 40 ms per frame counts as a failure, even
                        // though its probe succeeded.
                        if (candidate.backend == AccelerationBackend.NCNN_VULKAN && inferenceMs > 40.0) {
                            throw new IllegalStateException("GPU \u5355\u5e27 " + formatMs(inferenceMs)
                                    + " ms\uff0c\u8d85\u8fc7 40 ms \u4e0a\u9650");
                        }
                        // The previous processor is closed before the new one is stored, so two
                        // processors are never held in activeProcessor.
                        ZipDepthProcessor previous = activeProcessor;
                        if (previous != null) {
                            previous.close();
                        }
                        activeProcessor = processor;
                        // The processor now belongs to activeProcessor; later failures must not close it.
                        processor = null;
                        selectedBackend = candidate;
                        selectedInferenceMs = inferenceMs;
                        Log.i("ArctrlDepthProbe", "Selected depth backend=" + candidate.displayName()
                                + " whiteFrameMs=" + formatMs(inferenceMs) + " outputRange="
                                + result.getDouble("minimum") + ".." + result.getDouble("maximum"));
                        listener.invoke(new Progress(candidate.displayName()
                                + " \u6d4b\u8bd5\u901a\u8fc7\uff08" + formatMs(inferenceMs) + " ms\uff09", finished));
                        return candidate;
                    } catch (CancellationException e) {
                        if (processor != null) {
                            processor.close();
                        }
                        throw e;
                    } catch (Throwable e) {
                        if (processor != null) {
                            processor.close();
                        }
                        if (model != null && model.file != null) {
                            model.file.delete();
                        }
                        String message = e.getMessage();
                        if (message == null) {
                            message = e.getClass().getSimpleName();
                        }
                        failures.add(candidate.displayName() + ": " + message);
                        Log.w("ArctrlDepthProbe", "Depth backend probe failed candidate=" + candidate.displayName(), e);
                        // Example: with three candidates, a failure of the first leaves index at
                        // 1, so the next one named is candidates.get(1). After the last candidate
                        // no message is sent.
                        BackendSpec next = index < candidates.size() ? (BackendSpec) candidates.get(index) : null;
                        if (next != null) {
                            listener.invoke(new Progress(candidate.displayName()
                                    + " \u4e0d\u53ef\u7528\uff0c\u5c1d\u8bd5 " + next.displayName(), null));
                        }
                    }
                }
                // Reached only when every candidate has failed; the reasons are joined in probe
                // order.
                String reasons = String.join("\uff1b", failures);
                throw new IllegalStateException("\u786c\u4ef6\u4e0d\u652f\u6301 2D \u8f6c 3D\uff1a" + reasons);
            }
            // The cached path reports the timing stored by the successful probe.
            listener.invoke(new Progress("\u5df2\u9009\u62e9 " + selected.displayName() + "\uff08"
                    + formatMs(selectedInferenceMs) + " ms\uff09", finished));
            engine = selected;
        }
        return engine;
    }

    /**
     * Requests a display mode. Without readback, the write must be acknowledged and null is
     * returned. With readback, a matching mode skips the write, and otherwise the confirmed
     * readback from awaitValue is returned.
     */
    public GlassesDisplayProfile negotiate(GlassesDisplayProfile mode, CastController sessionOpen,
            CastController readMode, CastController writeMode, Transform log, boolean verifyRefreshRate) {
        try {
            boolean readbackSupported = mode.requiresDeviceModeReadback;
            String name = mode.id;
            // A closed session is checked before anything is read or written.
            if (!(Boolean) sessionOpen.invoke()) {
                throw new CancellationException("Display session closed");
            }
            if (readbackSupported) {
                GlassesDisplayProfile current = null;
                try {
                    current = (GlassesDisplayProfile) readMode.invoke();
                } catch (RuntimeException e) {
                    // An unreadable mode is treated as a mismatch.
                }
                // When the current mode already equals the requested one, it is returned without a
                // write.
                if (StringUtils.areEqual(current, mode)) {
                    log.invoke("\u663e\u793a\u6a21\u5f0f " + name
                            + " \u5df2\u5339\u914d\uff0c\u8df3\u8fc7\u91cd\u590d\u5199\u5165");
                    return current;
                }
            }
            log.invoke("\u8bf7\u6c42\u663e\u793a\u6a21\u5f0f " + name
                    + "\uff1b\u8bbe\u5907\u4e0e Android \u8f93\u51fa\u5c06\u5206\u522b\u786e\u8ba4");
            boolean acknowledged;
            Throwable writeError;
            // A runtime failure of the write is treated as no acknowledgement, and the error is
            // kept for the message.
            try {
                acknowledged = (Boolean) writeMode.invoke();
                writeError = null;
            } catch (RuntimeException e) {
                writeError = e;
                acknowledged = false;
            }
            // Without readback the acknowledgement is the only check: a rejection rethrows the
            // write error or reports "Layout request rejected".
            if (!readbackSupported) {
                if (!acknowledged) {
                    throw writeError == null ? new IllegalStateException("Layout request rejected: " + name)
                            : writeError;
                }
                return null;
            }
            // With readback, a missing acknowledgement is only logged. There is no second write,
            // and the readback decides.
            if (!acknowledged) {
                String message;
                if (writeError == null || (message = writeError.getMessage()) == null) {
                    message = "no ACK";
                }
                log.invoke("\u663e\u793a\u5199\u5165\u786e\u8ba4\u672a\u5b8c\u6210\uff08" + message
                        + "\uff09\uff1b\u4e0d\u91cd\u590d\u5199\u5165\uff0c\u7b49\u5f85\u5b9e\u9645\u6a21\u5f0f\u8bfb\u56de");
            }
            // sessionOpen acts as the active flag, so closing the session ends the wait with a
            // CancellationException.
            // The readback matches when size and layout agree, and the refresh rate too if asked.
            Transform matches = new Transform() {
                @Override
                public Object invoke(Object value) {
                    GlassesDisplayProfile read = (GlassesDisplayProfile) value;
                    // mode and verifyRefreshRate are captured from negotiate's parameters; the
                    // display id is not compared.
                    return read.width == mode.width && read.height == mode.height && read.layout == mode.layout
                            && (!verifyRefreshRate || read.refreshRateHz == mode.refreshRateHz);
                }
            };
            GlassesDisplayProfile confirmed = (GlassesDisplayProfile) awaitValue(this, name, sessionOpen, readMode,
                    matches);
            log.invoke((verifyRefreshRate ? "\u8bbe\u5907\u6a21\u5f0f\u5df2\u786e\u8ba4"
                    : "\u8bbe\u5907\u5c3a\u5bf8/\u5e03\u5c40\u5df2\u786e\u8ba4\uff08\u4e0d\u6821\u9a8c\u5237\u65b0\u7387\uff09")
                    + " " + confirmed.id + "\uff1bAndroid \u5916\u5c4f\u4ecd\u9700\u72ec\u7acb\u7b49\u5f85");
            return confirmed;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * contentType is not read; the result depends on usage alone.
     */
    public AudioCategory audioCategoryFor(int contentType, int usage) {
        AudioCategory category = audioCategoryForUsage(usage);
        int mapped;
        if (category == null) {
            mapped = -1;
        } else {
            // CALL and VOICE keep their own route (1, 2); MEDIA, NAVIGATION and RINGTONE (3-5) play as media.
            mapped = new int[]{3, 4, 1, 5, 2}[category.ordinal()];
        }
        // Trace: a null category gives -1 and falls through to MEDIA. CALL and VOICE (1, 2) come
        // back unchanged. MEDIA, NAVIGATION and RINGTONE (3 to 5) become MEDIA; usage 6 gives
        // RINGTONE, which is returned as MEDIA.
        if (mapped != -1) {
            if (mapped == 1 || mapped == 2) {
                return category;
            }
            if (mapped != 3 && mapped != 4 && mapped != 5) {
                Throws.throwNoWhenBranchMatched();
                return null;
            }
        }
        return AudioCategory.MEDIA;
    }

    /**
     * Writes bias and then matrix as one comma list under key, the layout loadCalibration expects.
     * With no preferences set, nothing is stored.
     */
    public synchronized void saveCalibration(String key, ImuCalibration calibration) {
        float[] bias = calibration.bias;
        float[] matrix = calibration.matrix;
        ArrayList<Float> values = new ArrayList<>();
        for (float value : bias) {
            values.add(value);
        }
        for (float value : matrix) {
            values.add(value);
        }
        String joined = CollectionUtils2.joinToString(values, ",", null, null, null, 62);
        SharedPreferences preferences = calibrationPreferences;
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            if (editor != null) {
                SharedPreferences.Editor updated = editor.putString(key, joined);
                if (updated != null) {
                    // apply updates the in-memory preferences at once and writes to disk
                    // asynchronously, without reporting failure.
                    updated.apply();
                }
            }
        }
    }

    @Override
    public boolean isSupported(SSLSocket socket) {
        // Matches by the runtime class name prefix, so a subclass declared in another package does
        // not count.
        return socket.getClass().getName().startsWith("com.google.android.gms.org.conscrypt.");
    }

    /**
     * Variant 11 reads a fixed-width r then s, each BigIntegers.getUnsignedByteLength(order) bytes, and the input must be
     * exactly twice that. Every other variant reads a two-element DER sequence. Both require 0 <=
     * r, s < order. A null order skips the upper bound only in the DER branch.
     */
    @Override
    public BigInteger[] decode(BigInteger order, byte[] encoding) {
        switch (variant) {
            case 11:
                {
                    int length = BigIntegers.getUnsignedByteLength(order);
                    // Example: for a 256-bit order the width is 32 bytes, so the encoding must be
                    // exactly 64 bytes, r in the first half and s in the second.
                    if (encoding.length == length * 2) {
                        BigInteger r = new BigInteger(1, ByteArrayUtil.copyOfRange(0, length, encoding));
                        if (r.signum() >= 0 && r.compareTo(order) < 0) {
                            BigInteger s = new BigInteger(1, ByteArrayUtil.copyOfRange(length, length + length, encoding));
                            if (s.signum() >= 0 && s.compareTo(order) < 0) {
                                return new BigInteger[]{r, s};
                            }
                        }
                        Throws.throwIllegalArgument("Value out of range");
                    } else {
                        Throws.throwIllegalArgument("Encoding has incorrect length");
                    }
                    return null;
                }
            default:
                {
                    // Anything that is not a two-element sequence of integers throws, from
                    // BouncyCastle or from the "Malformed signature" branch.
                    ASN1Sequence sequence = ASN1Sequence.getInstance(encoding);
                    if (sequence.size() == 2) {
                        BigInteger r = ASN1Integer.getInstance(sequence.getObjectAt(0)).getValue();
                        if (r.signum() < 0 || order != null && r.compareTo(order) >= 0) {
                            Throws.throwIllegalArgument("Value out of range");
                            return null;
                        }
                        BigInteger s = ASN1Integer.getInstance(sequence.getObjectAt(1)).getValue();
                        if (s.signum() < 0 || order != null && s.compareTo(order) >= 0) {
                            Throws.throwIllegalArgument("Value out of range");
                            return null;
                        }
                        // Re-encoding and comparing rejects any input that is not the exact DER of
                        // r and s, such as extra leading zeros or trailing bytes. This instance's
                        // variant is not 11, so encode produces DER here.
                        if (Arrays.equals(encode(order, r, s), encoding)) {
                            return new BigInteger[]{r, s};
                        }
                    }
                    Throws.throwIllegalArgument("Malformed signature");
                    return null;
                }
        }
    }

    @Override
    public MessageDigest createMessageDigest(String algorithm) throws NoSuchAlgorithmException {
        // Uses the default provider order and names no provider; the other create methods below do
        // the same.
        return MessageDigest.getInstance(algorithm);
    }

    @Override
    public Signature createSignature(String algorithm) throws NoSuchAlgorithmException {
        return Signature.getInstance(algorithm);
    }

    @Override
    public TlsSocketAdapter create(SSLSocket socket) {
        Class socketClass = socket.getClass();
        Class current = socketClass;
        // Walks up from the runtime class to the first superclass whose simple name is
        // OpenSSLSocketImpl, and fails with an AssertionError if the chain ends without one.
        while (!current.getSimpleName().equals("OpenSSLSocketImpl")) {
            current = current.getSuperclass();
            if (current == null) {
                throw new AssertionError("No OpenSSLSocketImpl superclass of socket of type " + socketClass);
            }
        }
        try {
            return new OpenSslSocketAdapter(current);
        } catch (NoSuchMethodException e) {
            // The checked NoSuchMethodException from the adapter leaves unwrapped.
            throw sneakyThrow(e);
        }
    }

    @Override
    public CertificateFactory createCertificateFactory() throws CertificateException {
        return CertificateFactory.getInstance("X.509");
    }

    @Override
    public AlgorithmParameters createAlgorithmParameters(String algorithm) throws NoSuchAlgorithmException {
        return AlgorithmParameters.getInstance(algorithm);
    }

    @Override
    public byte[] encode(BigInteger order, BigInteger r, BigInteger s) {
        switch (variant) {
            case 11:
                {
                    int length = BigIntegers.getUnsignedByteLength(order);
                    byte[] encoded = new byte[length * 2];
                    if (r.signum() >= 0 && r.compareTo(order) < 0) {
                        // toByteArray may add a leading sign byte; for a 256-bit value with the
                        // top bit set it returns 33 bytes, and rSkip drops the extra one. A small
                        // value such as 5 is one byte, placed at index 31 after zero padding.
                        byte[] rBytes = r.toByteArray();
                        int rSkip = Math.max(0, rBytes.length - length);
                        int rLength = rBytes.length - rSkip;
                        int rStart = length - rLength;
                        Arrays.fill(encoded, 0, rStart, (byte) 0);
                        System.arraycopy(rBytes, rSkip, encoded, rStart, rLength);
                        if (s.signum() >= 0 && s.compareTo(order) < 0) {
                            byte[] sBytes = s.toByteArray();
                            int sSkip = Math.max(0, sBytes.length - length);
                            int sLength = sBytes.length - sSkip;
                            // s goes in the second half, right-aligned at offset length.
                            int sStart = length - sLength + length;
                            Arrays.fill(encoded, length, sStart, (byte) 0);
                            System.arraycopy(sBytes, sSkip, encoded, sStart, sLength);
                            return encoded;
                        }
                    }
                    Throws.throwIllegalArgument("Value out of range");
                    return null;
                }
            default:
                {
                    ASN1EncodableVector vector = new ASN1EncodableVector(2);
                    // A null order drops the upper bound, as in decode's DER branch.
                    if (r.signum() >= 0 && (order == null || r.compareTo(order) < 0)) {
                        vector.add(new ASN1Integer(r));
                        if (s.signum() >= 0 && (order == null || s.compareTo(order) < 0)) {
                            vector.add(new ASN1Integer(s));
                            try {
                                return new DERSequence(vector).getEncoded(ASN1Encoding.DER);
                            } catch (IOException e) {
                                throw new IllegalStateException(e);
                            }
                        }
                    }
                    Throws.throwIllegalArgument("Value out of range");
                    return null;
                }
        }
    }

    @Override
    public KeyFactory createKeyFactory(String algorithm) throws NoSuchAlgorithmException {
        return KeyFactory.getInstance(algorithm);
    }

    /**
     * Returns the cached suite for the name. Otherwise it reuses the one registered under the
     * other prefix, or creates a new one, and caches it under the requested name.
     */
    public synchronized CipherSuite forJavaName(String javaName) {
        LinkedHashMap instances = CipherSuite.INSTANCES;
        CipherSuite suite = (CipherSuite) instances.get(javaName);
        if (suite == null) {
            // Look up the same suite under its alternate TLS_/SSL_ prefix.
            suite = (CipherSuite) instances.get(javaName.startsWith("TLS_") ? "SSL_".concat(javaName.substring(4))
                    : javaName.startsWith("SSL_") ? "TLS_".concat(javaName.substring(4)) : javaName);
            // Example: a request for SSL_X that is not cached reuses the entry under TLS_X if
            // there is one. A name with neither prefix gets its own new instance.
            if (suite == null) {
                suite = new CipherSuite(javaName);
            }
            // Stored under the requested name, so the next lookup hits directly and both prefixes
            // share one instance.
            instances.put(javaName, suite);
        }
        return suite;
    }

    /**
     * The cast to the inferred T is unchecked, so any Throwable, checked or not, is thrown as it
     * is. The RuntimeException return type lets callers write throw sneakyThrow(x).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    /** The auth payload's "operationCode"; a missing value or -1 is a malformed message. */
    public static int getOperationCode(JsonObject payload) {
        // Uses asInteger and throws MessageFormatException, whereas readOperationCode uses
        // asIntegerOrNull and FrameException.
        Integer code = BluetoothAddressStore.asInteger(BluetoothAddressStore.getField(payload, "operationCode"));
        if (code == null || code.intValue() == -1) {
            throw new MessageFormatException("认证消息字段缺失或格式不对", null);
        }
        return code.intValue();
    }

    /** The auth payload's "version" object as (minVersion, currentVersion). */
    public static FrameSpan parseVersionRange(JsonObject payload) {
        // Reads the field directly with payload.get, and anything that is not a JsonObject is
        // rejected.
        Object element = payload.get("version");
        if (!(element instanceof JsonObject)) {
            throw new MessageFormatException("认证消息字段缺失或格式不对", null);
        }
        String current = BluetoothAddressStore.getString((JsonObject) element, "currentVersion");
        String minimum = BluetoothAddressStore.getString((JsonObject) element, "minVersion");
        // A missing string and a null parse result are rejected the same way.
        EcPoint currentVersion = current != null ? EcPoint.parse(current) : null;
        EcPoint minimumVersion = minimum != null ? EcPoint.parse(minimum) : null;
        if (currentVersion == null || minimumVersion == null) {
            throw new MessageFormatException("认证消息字段缺失或格式不对", null);
        }
        return new FrameSpan(minimumVersion, currentVersion);
    }

    /** The hex string field as bytes (at most maxBytes); missing or bad hex is a malformed message. */
    public static byte[] readHexField(int maxBytes, JsonObject payload, String field) {
        String text = BluetoothAddressStore.getString(payload, field);
        // A missing field and a failed decode both come back as null and are rejected together; an
        // empty result is accepted.
        byte[] bytes = text != null ? BluetoothAddressStore.decodeHex(maxBytes, text) : null;
        if (bytes == null) {
            throw new MessageFormatException("认证消息字段缺失或格式不对", null);
        }
        return bytes;
    }

    /** The sealed identity exchange data ("exAuthInfo"). */
    public static byte[] readExchangeData(JsonObject payload) {
        // An empty value passes here, unlike readExAuthInfo.
        return readHexField(4096, payload, "exAuthInfo");
    }

    /** The entry of an audio route (one instance per route key and high half, so changes compare by identity). */
    public final CodecEntry lookupCodec(String routeKey, int high) {
        // An int never contains "/", so the last slash separates the two parts and no two
        // (routeKey, high) pairs share a key.
        String key = routeKey + "/" + high;
        CodecEntry entry = (CodecEntry) codecEntries.get(key);
        if (entry == null) {
            // Created once per key and reused afterwards, so repeated lookups return the same
            // object.
            entry = new CodecEntry(routeKey, high);
            codecEntries.put(key, entry);
        }
        return entry;
    }
}
