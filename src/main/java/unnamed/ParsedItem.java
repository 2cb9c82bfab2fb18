package unnamed;

/** One decoded TLV of a control frame before it is acted on. */
public abstract class ParsedItem {
}
