/*
 * A KeyFactorySpi subclass that only forwards its KeyInfoType to the parent constructor.
 */
package unnamed;

public final class StreamSource2 extends KeyFactorySpi {
    public StreamSource2(KeyInfoType keyInfoType) {
        super(keyInfoType);
    }

}
