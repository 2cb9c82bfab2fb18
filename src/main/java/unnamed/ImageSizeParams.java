/*
 * An ASN.1 object that holds a version, a width, a height and a KeyInfo; it is built from values
 * or parsed from a sequence, and it is encoded back as a DER sequence.
 */
package unnamed;

public final class ImageSizeParams extends EncodableObject
{
    public final Asn1Integer version;
    public final int width;
    public final int height;
    public final KeyInfo keyInfo;

    public ImageSizeParams(
        int width,
        int height,
        KeyInfo keyInfo)
    {
        // Objects built from values always get version 0, while parsed ones keep whatever version
        // the sequence carried.
        this.version = new Asn1Integer(0L);
        this.width = width;
        this.height = height;
        this.keyInfo = keyInfo;
    }

    public ImageSizeParams(Asn1Object seq)
    {
        // Elements are read by position 0 to 3, so the input must hold them in that order and have
        // at least four entries.
        this.version = Asn1Integer.getInstance(seq.get(0));
        this.width = Asn1Integer.getInstance(seq.get(1)).intValue();
        this.height = Asn1Integer.getInstance(seq.get(2)).intValue();
        this.keyInfo = KeyInfo.getInstance(seq.get(3));
    }

    public static ImageSizeParams getInstance(Object param)
    {
        // Returns the same object when it is already of this type, parses anything else that is
        // non-null, and returns null for null.
        if (param instanceof ImageSizeParams)
            return (ImageSizeParams)param;
        else if (param != null)
            return new ImageSizeParams(Asn1Object.getInstance(param));

        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive()
    {
        Asn1Tagged t = new Asn1Tagged((byte)0, 1);
        t.add(version);
        t.add(new Asn1Integer(width));
        t.add(new Asn1Integer(height));
        // Elements are added in the same order that the parsing constructor reads them.
        t.add(keyInfo);
        DerSequence sequence = new DerSequence(t);
        sequence.cachedLength = -1;
        return sequence;
    }
}
