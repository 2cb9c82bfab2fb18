/*
 * Encodes by delegating to contentInfoSequence, which must be set first or toASN1Primitive throws
 * NullPointerException.
 */
package unnamed;

public final class WrapperAsn1Object
    extends Asn1Object
{
    public ContentInfoSequence contentInfoSequence;

    @Override
    public final Asn1Primitive toASN1Primitive()
    {
        return contentInfoSequence.toASN1Primitive();
    }
}
