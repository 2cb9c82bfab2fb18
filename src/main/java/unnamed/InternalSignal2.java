package unnamed;

/** The PAKE confirm data (message 2): peer challenge, ephemeral key and key-confirmation value. */
public final class InternalSignal2 {
    public final int kind;
    public final byte[] challenge;
    public final byte[] epk;
    public final byte[] kcfData;

    public InternalSignal2(int kind, byte[] challenge, byte[] epk, byte[] kcfData) {
        this.kind = kind;
        this.challenge = challenge;
        this.epk = epk;
        this.kcfData = kcfData;
    }
}
