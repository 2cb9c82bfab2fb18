/*
 * Wraps a Throwable as a serializable value whose equality, hash and text all come from the
 * wrapped cause.
 */
package unnamed;

import java.io.Serializable;

public final class Failure implements Serializable {

    public final Throwable cause;

    public Failure(Throwable th) {
        this.cause = th;
    }

    @Override
    public final boolean equals(Object obj) {
        // Dereferences cause, so a Failure holding a null Throwable fails here.
        return obj instanceof Failure && this.cause.equals(((Failure) obj).cause);
    }

    @Override
    public final int hashCode() {
        return cause.hashCode();
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder("Failure(");
        sb.append(this.cause);
        sb.append(')');
        return sb.toString();
    }
}
