/*
 * Keeps the given DisconnectReason as this SourceBase's final source field.
 */
package unnamed;

public final class SourceHolder extends SourceBase {
    public final DisconnectReason source;

    public SourceHolder(DisconnectReason source) {
        this.source = source;
    }
}
