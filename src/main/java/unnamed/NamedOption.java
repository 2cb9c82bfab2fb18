/*
 * Abstract BaseBlock that stores an immutable name next to the flag passed to BaseBlock.
 */
package unnamed;

public abstract class NamedOption extends BaseBlock {
    public final String name;

    public NamedOption(boolean z, String name) {
        super(z);
        this.name = name;
    }
}
