package unnamed;

/** The ASN.1 writer that values use for their DER (distinguished) form. */
public class DerEncoder extends MultiWrapper {
    public DerEncoder(int mode, Object out) {
        super(mode, out);
    }
}
