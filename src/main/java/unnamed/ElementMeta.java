package unnamed;

/** The JSON settings an alias-name map is built under (AppCallback kind 5); it reads no setting yet. */
public final class ElementMeta {
}
