package unnamed;

import java.util.function.Predicate;

/** Matches the attached glasses that are the selected ones. */
public final class SameGlassesPredicate implements Predicate {
    public final ConnectedGlasses glasses;

    public SameGlassesPredicate(ConnectedGlasses glasses) {
        this.glasses = glasses;
    }

    @Override
    public final boolean test(Object other) {
        return glasses.equals(other);
    }
}
