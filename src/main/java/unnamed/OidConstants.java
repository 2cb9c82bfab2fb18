/*
 * One shared KeyInfoType, built by nesting three single-arc KeyInfoType constructors around a
 * dotted base identifier.
 */
package unnamed;

public abstract class OidConstants
{
    public static final KeyInfoType ROOT_OID = new KeyInfoType("1",
            new KeyInfoType("5",
                    new KeyInfoType("1",
                            new KeyInfoType("1.3.6.1.4.1.3029"))));
}
