/*
 * Holds an EC private key as an ASN.1 sequence, either wrapped from an existing ASN.1 object by
 * getInstance or built from a scalar by the constructor. A built sequence holds a version INTEGER
 * 1, an OCTET STRING with the scalar, then optional tagged extras. toASN1Primitive hands out that
 * same sequence. getPrivateKey reads the scalar back and getTaggedObject searches for a
 * context-specific tagged field, and both need sequence to be set first.
 */
package unnamed;

import java.math.BigInteger;
import java.util.Enumeration;
import org.bouncycastle.util.BigIntegers;

public final class ECPrivateKey
    extends EncodableObject
{
    /**
     * Backing sequence; the no-argument constructor leaves it null, so it must be assigned, as
     * getInstance does, before any getter runs.
     */
    public Asn1Object sequence;

    /**
     * Returns the argument unchanged if it is already an ECPrivateKey and null for null; anything
     * else is converted by Asn1Object.getInstance and wrapped without checking its layout.
     */
    public static ECPrivateKey getInstance(Object asn1Instance)
    {
        if (asn1Instance instanceof ECPrivateKey)
        {
            return (ECPrivateKey)asn1Instance;
        }

        if (asn1Instance != null)
        {
            Asn1Object asn1Object = Asn1Object.getInstance(asn1Instance);
            ECPrivateKey privateKey = new ECPrivateKey();
            privateKey.sequence = asn1Object;
            return privateKey;
        }

        return null;
    }
    
    public ECPrivateKey(int orderBitLength, BigInteger key, BitString parameters, Asn1Convertible publicKey)
    {
        // Rounds the order's bit length up to whole bytes and left-pads the scalar with zeros to
        // that width, so the encoding has a fixed size: 256 bits give (256 + 7) / 8 = 32 bytes,
        // and 521 bits give 66.
        byte[] bytes = BigIntegers.toUnsignedBytes((orderBitLength + 7) / 8, key);

        Asn1Tagged v = new Asn1Tagged(4);
        v.add(new IntegerValue(1L));
        v.add(new OctetStringBytes(bytes, 0));
        // The argument named publicKey goes under tag number 0 and the BitString parameters under
        // tag 1; each is left out when null, and the order of these adds fixes their order in the
        // sequence.
        if (publicKey != null)
        {
            v.add(new TaggedValue(true, 0, publicKey));
        }
        if (parameters != null)
        {
            v.add(new TaggedValue(true, 1, parameters));
        }

        DerSequence derSequence = new DerSequence(v);
        derSequence.encodedLength = -1;
        this.sequence = derSequence;
    }

    public ECPrivateKey()
    {
    }

    public final BigInteger getPrivateKey()
    {
        // Assumes element 1 is the OCTET STRING that the constructor writes; reading its bytes as
        // a positive magnitude keeps a leading byte such as 0x80 from making the scalar negative,
        // so {0x80} yields 128.
        Asn1Encodable obj = (Asn1Encodable)sequence.getObjectAt(1);
        return new BigInteger(1, obj.bytes);
    }

    /**
     * tagNo selects the field; tag is a universal tag number used to read its contents as that
     * type, or any negative value to return the base object's primitive form unchanged.
     */
    public final Asn1Primitive getTaggedObject(int tagNo, int tag)
    {
        Enumeration e = sequence.getObjects();
        while (e.hasMoreElements())
        {
            Asn1Element obj = (Asn1Element)e.nextElement();
            if (obj instanceof TaggedObject)
            {
                TaggedObject tagObj = (TaggedObject)obj;
                // Only tagged fields of context-specific class (class bits 0x80 = 128) are
                // considered; every other element is skipped.
                if (tagObj.tagClass == 128)
                {
                    if (tagObj.tagNo == tagNo)
                    {
                        if (tag < 0)
                        {
                            return tagObj.getBaseObject().toASN1Primitive();
                        }

                        // Maps the universal tag number to the type whose TYPE is passed on;
                        // numbers with no case, such as 9, 11, 14, 15, 29 or anything above 30,
                        // leave it null.
                        UniversalType primitiveTag;
                        switch (tag)
                        {
                            case 1:
                                primitiveTag = BooleanValue.TYPE;
                                break;
                            case 2:
                                primitiveTag = IntegerValue.TYPE;
                                break;
                            case 3:
                                primitiveTag = BitString.TYPE;
                                break;
                            case 4:
                                primitiveTag = Asn1Encodable.TYPE;
                                break;
                            case 5:
                                primitiveTag = NullValue.TYPE;
                                break;
                            case 6:
                                primitiveTag = KeyInfoType.TYPE;
                                break;
                            case 7:
                                primitiveTag = WrappedValue.TYPE;
                                break;
                            case 8:
                                primitiveTag = Asn1Canonical.TYPE;
                                break;
                            case 10:
                                primitiveTag = EnumeratedValue.TYPE;
                                break;
                            case 12:
                                primitiveTag = Utf8StringValue.TYPE;
                                break;
                            case 13:
                                primitiveTag = RelativeOidValue.TYPE;
                                break;
                            case 16:
                                primitiveTag = Asn1Object.TYPE;
                                break;
                            case 17:
                                primitiveTag = KeyAttributes.TYPE;
                                break;
                            case 18:
                                primitiveTag = NumericStringValue.TYPE;
                                break;
                            case 19:
                                primitiveTag = PrintableStringValue.TYPE;
                                break;
                            case 20:
                                primitiveTag = T61StringValue.TYPE;
                                break;
                            case 21:
                                primitiveTag = VideotexStringValue.TYPE;
                                break;
                            case 22:
                                primitiveTag = OctetStringValue.TYPE;
                                break;
                            case 23:
                                primitiveTag = UtcTimeValue.TYPE;
                                break;
                            case 24:
                                primitiveTag = GeneralizedTimeValue.TYPE;
                                break;
                            case 25:
                                primitiveTag = GraphicStringValue.TYPE;
                                break;
                            case 26:
                                primitiveTag = VisibleStringValue.TYPE;
                                break;
                            case 27:
                                primitiveTag = DerOctetString.TYPE;
                                break;
                            case 28:
                                primitiveTag = UniversalStringValue.TYPE;
                                break;
                            case 30:
                                primitiveTag = BmpStringValue.TYPE;
                                break;                                
                            default:
                                primitiveTag = null;
                                break;
                        }
                        if (primitiveTag != null)
                        {
                            // Returns the first matching field, read with the flag true and the
                            // chosen type; later fields with the same tag number are not examined.
                            return tagObj.getBaseUniversal(true, primitiveTag);
                        }
                        // For an unsupported tag number an error is reported and, if reportError
                        // returns, the break leaves the while loop, so the method returns null
                        // without checking further fields.
                        Logger2.reportError(ArrayHashUtils.withNumber(tag, "unsupported UNIVERSAL tag number: "));
                        break;
                    }
                }
            }
        }
        return null;
    }
    
    

    /**
     * Returns the backing sequence object itself, not a copy.
     */
    @Override
    public final Asn1Primitive toASN1Primitive()
    {
        return sequence;
    }
}
