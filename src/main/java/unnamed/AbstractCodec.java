package unnamed;

/** The base that the CollectionUtils bag extends; it adds no member of its own. */
public abstract class AbstractCodec {
}
