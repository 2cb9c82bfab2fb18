/*
 * Builds the shared SessionHolder once, at class load, from a new HostIdentity, key material
 * decoded from fixed strings and a new AuthConfig2. Each fixed identifier is checked in turn
 * against a hex pattern or for blankness, and the first failing check is reported through
 * Logger2.invalidArgument.
 */
package unnamed;

public abstract class AuthConfig {
    public static final SessionHolder config;

    static {
        Object kit = SessionHolder.instance;
        HostIdentity identity = new HostIdentity();
        SessionHolder created = null;
        // Checks run in order and stop at the first failure, so no later check runs after an
        // earlier one fails.
        if (!HostIdentity.sixHexPattern.matches("000517")) {
            Logger2.invalidArgument("modelId 必须是 6 位大写十六进制");
        }
        else if (!HostIdentity.twoHexPattern.matches("00")) {
            Logger2.invalidArgument("subModelId 必须是 2 位大写十六进制");
        }
        else if (TextUtils2.isBlank("car")) {
            Logger2.invalidArgument("brand 不能为空");
        }
        else if (TextUtils2.isBlank("OpenHC")) {
            Logger2.invalidArgument("deviceName 不能为空");
        }
        else {
            byte[] first = ByteCodec.decode("");
            byte[] second = ByteCodec.decode("");
            byte[] third = ByteCodec.decode("");
            NearbyKeyMaterial keyMaterial = new NearbyKeyMaterial(
                    0,
                    first,
                    second,
                    third
            );
            AuthConfig2 authConfig = new AuthConfig2();
            if (TextUtils2.isBlank("com.huawei.authagent")) {
                Logger2.invalidArgument("packageName 不能为空");
            }
            else if (TextUtils2.isBlank("SFXTEST")) {
                Logger2.invalidArgument("serviceType 不能为空");
            }
            else {
                created = new SessionHolder(
                        identity,
                        keyMaterial,
                        authConfig
                );
            }
        }
        // config is non-null only when every check passed and the holder was built.
        config = created;
    }
}
