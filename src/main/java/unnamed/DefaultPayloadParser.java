/*
 * Validates a message payload by the code it was built with: a switch sends each known code to the
 * ArDeviceHelper readers for that message's fields, with a size given for each hex field, and any
 * other code falls to the default case.
 */
package unnamed;

/** Checks the fields of the auth response messages (codes 32769..32786) this car never expects. */
public final class DefaultPayloadParser implements PayloadParser {
    public final int code;
    public final int kind;

    public DefaultPayloadParser(int code, int kind) {
        this.code = code;
        this.kind = kind;
    }

    @Override
    public void parse(JsonObject payload) {
        // Only code selects the case; kind is stored but not read here. Codes 32769..32771 and
        // 32785 have their own field sets, and every other code, e.g. 32786, is read as a single
        // authReturn field.
        switch (code) {
            case 32769:
                ArDeviceHelper.parseVersionRange(payload);
                ArDeviceHelper.readHexField(16, payload, "challenge");
                ArDeviceHelper.readHexField(16, payload, "salt");
                ArDeviceHelper.readHexField(384, payload, "epk");
                return;
            case 32770:
                ArDeviceHelper.readHexField(32, payload, "kcfData");
                return;
            case 32771:
                ArDeviceHelper.readExchangeData(payload);
                return;
            case 32785:
                ArDeviceHelper.readHexField(256, payload, "authData");
                ArDeviceHelper.readHexField(16, payload, "challenge");
                ArDeviceHelper.readHexField(32, payload, "epk");
                ArDeviceHelper.readHexField(16, payload, "salt");
                ArDeviceHelper.parseVersionRange(payload);
                return;
            default:
                ArDeviceHelper.readHexField(256, payload, "authReturn");
        }
    }
}
