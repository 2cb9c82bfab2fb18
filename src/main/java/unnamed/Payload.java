package unnamed;

/** A decoded settings TLV that carries a value. */
public abstract class Payload extends ParsedItem {
}
