package unnamed;

/**
 * Holds one shared CompanionObject, created when the class initializes.
 */
public abstract class ObjectHolder {
    public static final CompanionObject Companion = new CompanionObject();
}
