package unnamed;

/**
 * One JSON element: an object (JsonObject), an array (JsonArray) or a primitive (JsonValue).
 */
public abstract class ObjectHolder {
}
