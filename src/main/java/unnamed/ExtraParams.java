package unnamed;

import java.util.ArrayList;

/** A list that can be handed to a dialog listener as its Serializable choices. */
public final class ExtraParams extends ArrayList<Object> {
}
