package unnamed;

import java.util.Collections;
import java.util.Set;

/** The shared empty set, e.g. the feature set of glasses offering only raw capture. */
public final class EmptySetHolder {
    public static final Set value = Collections.emptySet();

    private EmptySetHolder() {
    }
}
