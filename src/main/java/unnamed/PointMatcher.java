/*
 * Transform that tests a GlassesDisplayProfile against a fixed reference and returns the boolean
 * result boxed as an Object. With useEquals unset, current mode, logical density and firmware id
 * are compared with ==, so every other field may differ and the profiles still match.
 */
package unnamed;

public final class PointMatcher implements Transform {
    public final boolean useEquals;
    public final GlassesDisplayProfile reference;

    // Matches either by equals or only by mode, density and firmware id.
    @Override
    public final Object apply(Object point) {
        // An argument that is not a GlassesDisplayProfile throws ClassCastException.
        GlassesDisplayProfile candidate = (GlassesDisplayProfile) point;
        boolean matches;
        if (this.useEquals) {
            matches = candidate.equals(this.reference);
        } else {
            GlassesDisplayProfile reference = this.reference;
            matches = candidate.currentMode == reference.currentMode
                    && candidate.logicalDensity == reference.logicalDensity
                    && candidate.firmwareId == reference.firmwareId;
        }

        return matches;
    }

    public PointMatcher(GlassesDisplayProfile reference, boolean useEquals) {
        this.useEquals = useEquals;
        this.reference = reference;
    }
}
