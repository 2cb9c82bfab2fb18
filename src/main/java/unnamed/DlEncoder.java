package unnamed;

/** The ASN.1 writer that values use for their definite-length (DL) form. */
public class DlEncoder extends MultiWrapper {
    public DlEncoder(int mode, Object out) {
        super(mode, out);
    }
}
