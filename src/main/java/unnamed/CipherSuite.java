package unnamed;

import java.util.LinkedHashMap;

/** A TLS cipher suite by its Java name; one instance a name. */
public final class CipherSuite {
    public static final LinkedHashMap INSTANCES = new LinkedHashMap();
    public final String javaName;

    public CipherSuite(String javaName) {
        this.javaName = javaName;
    }

    @Override
    public String toString() {
        return javaName;
    }
}
