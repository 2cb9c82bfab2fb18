/*
 * Immutable value holding a name, protocol generation, optional rawAxes value and two booleans
 * derived from a flags integer, with equals, hashCode and toString over all five fields.
 */
package unnamed;

public final class VitureProduct {
    public final String name;
    public final ProtocolGeneration family;
    public final Integer rawAxes;
    public final boolean nativeDof;
    public final boolean legacyRawEnable;

    public VitureProduct(String name, ProtocolGeneration protocolGeneration, Integer rawAxes, int flags) {
        // Each boolean is true when its bit is clear: flags 8 gives nativeDof false and
        // legacyRawEnable true, while flags 0 makes both true.
        boolean nativeDof = (flags & 8) == 0;
        boolean legacyRawEnable = (flags & 16) == 0;
        this.name = name;
        this.family = protocolGeneration;
        this.rawAxes = rawAxes;
        this.nativeDof = nativeDof;
        this.legacyRawEnable = legacyRawEnable;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof VitureProduct)) {
            return false;
        }
        VitureProduct other = (VitureProduct) obj;
        return this.name.equals(other.name) && this.family == other.family && StringUtils.equal(this.rawAxes, other.rawAxes) && this.nativeDof == other.nativeDof && this.legacyRawEnable == other.legacyRawEnable;
    }

    public final int hashCode() {
        // Folds the fields with the multiply-by-31 scheme, counting a null rawAxes as 0 and the
        // booleans as 1231 or 1237, so equal objects get equal hashes.
        int hash = (this.family.hashCode() + (this.name.hashCode() * 31)) * 31;
        Integer axes = this.rawAxes;
        return ((((hash + (axes == null ? 0 : axes.hashCode())) * 31) + (this.nativeDof ? 1231 : 1237)) * 31) + (this.legacyRawEnable ? 1231 : 1237);
    }

    public final String toString() {
        return "VitureProduct(name=" + this.name + ", family=" + this.family + ", rawAxes=" + this.rawAxes + ", nativeDof=" + this.nativeDof + ", legacyRawEnable=" + this.legacyRawEnable + ')';
    }
}
