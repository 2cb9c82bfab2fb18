package unnamed;

/** Where one finger of a digitizer report keeps its tip switch, contact id, X and Y. */
public final class TouchField {
    public final BitField presence;
    public final BitField idField;
    public final BitField xField;
    public final BitField yField;

    public TouchField(BitField presence, BitField idField, BitField xField, BitField yField) {
        this.presence = presence;
        this.idField = idField;
        this.xField = xField;
        this.yField = yField;
    }
}
