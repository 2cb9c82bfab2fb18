/*
 * One shared default SpacePair whose three parts are all CoordinateSpace.FACTORY.
 */
package unnamed;

public abstract class ParamConstants {
    public static final SpacePair DEFAULT_PARAMS = new SpacePair(
            CoordinateSpace.FACTORY, CoordinateSpace.FACTORY,
            CoordinateSpace.FACTORY);
}
