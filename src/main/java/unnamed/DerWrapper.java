/*
 * Thin subclass that passes its KeyInfoType argument straight to SessionBase.
 */
package unnamed;

public final class DerWrapper
    extends SessionBase  
{
    public DerWrapper(KeyInfoType d)
    {
        super(d);
    }
}
