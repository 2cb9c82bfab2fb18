package unnamed;

import java.util.Collections;
import java.util.Map;

/**
 * VITURE products by USB product id. The product list did not come with this build, so no
 * VITURE glasses are recognised until it is filled in.
 */
public final class ProductRegistry {
    public static final int VENDOR_ID = 13770;
    public static final Map products = Collections.emptyMap();

    private ProductRegistry() {
    }
}
