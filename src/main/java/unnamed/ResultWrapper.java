/*
 * Wraps a single TlvItem as a ParsedItem, keeping it in a final field.
 */
package unnamed;

public final class ResultWrapper extends ParsedItem {

    public final TlvItem item;

    public ResultWrapper(TlvItem tlvItem) {
        this.item = tlvItem;
    }
}
