package unnamed;

import java.io.Serializable;

/**
 * One decoded TLV field of a CarLink message: kind is the field number, code the wire type (0 a
 * varint held as Long, 2 a length-delimited value held as byte[]).
 */
public final class Attribute {
    public final int kind;
    public final int code;
    public final Serializable value;

    public Attribute(int kind, int code, Serializable value) {
        this.kind = kind;
        this.code = code;
        this.value = value;
    }
}
