package unnamed;

/** A key with the user keying material (UKM) that seeds the key wrap's mac. */
public final class UkmParameters implements ParameterSpec {
    public final ByteSegment key;
    public final byte[] ukm;

    public UkmParameters(ByteSegment key, byte[] ukm) {
        this.key = key;
        this.ukm = ukm.clone();
    }
}
