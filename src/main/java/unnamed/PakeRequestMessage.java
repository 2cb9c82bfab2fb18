/*
 * Wraps the PAKE start parameters as one auth message object.
 */
package unnamed;

/** Auth message 1: start PAKE. */
public final class PakeRequestMessage extends MathUtils {
    public final PakeParams params;

    public PakeRequestMessage(PakeParams params) {
        this.params = params;
    }
}
