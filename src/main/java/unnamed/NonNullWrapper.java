/*
 * Command that carries one TlvItem and rejects null with an exception at construction.
 */
package unnamed;

import java.util.Objects;

public final class NonNullWrapper extends Command {
    public final TlvItem wrapped;

    public NonNullWrapper(TlvItem wrapped) {
        super();
        this.wrapped = Objects.requireNonNull(wrapped);
    }
}
