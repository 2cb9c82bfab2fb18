/*
 * Encodes a sequence of ASN.1 elements in DER form: tag 48, then the content length, then each
 * element's DER encoding written with its own tag. The content length is the sum of the elements'
 * tagged DER lengths. It is computed once and cached in cachedLength, and encode and encodedLength
 * both read that cache. Each constructor starts the cache at -1; the constructors differ only in
 * how the elements array is filled. The conversion methods wrap the same elements as bit string,
 * octet string, canonical sequence or iterator views.
 */
package unnamed;

public final class DerSequence extends Asn1Object {

    // Cached length of the encoded contents, or -1 when not yet computed
    public int cachedLength;

    /**
     * Rejects a null array or any null entry before copying. It calls Logger2.nullPointer and then
     * uses throw null, which the language turns into a NullPointerException.
     */
    public DerSequence(Asn1InputStream[] elements) {
        super(0);
        if (elements == null) {
            Logger2.nullPointer("'elements' cannot be null, or contain null");
            throw null;
        }
        for (Asn1InputStream element : elements) {
            if (element == null) {
                Logger2.nullPointer("'elements' cannot be null, or contain null");
                throw null;
            }
        }
        this.elements = Asn1Tagged.copyElements(elements);
        this.cachedLength = -1;
    }

    public DerSequence(Asn1Tagged vector) {
        super(vector);
        this.cachedLength = -1;
    }

    public DerSequence(Asn1InputStream element) {
        super(element);
        this.cachedLength = -1;
    }

    public DerSequence(Asn1InputStream[] elements, int i) {
        super(elements);
        this.cachedLength = -1;
    }

    public DerSequence() {
        this.cachedLength = -1;
    }

    @Override
    public final void encode(MultiWrapper multiWrapper, boolean z) {
        int i;
        multiWrapper.writeTagIfSet(48, z);
        DerEncoder derOut = multiWrapper.createEncoder();
        int length = this.elements.length;
        int i2 = this.cachedLength;
        // With no cached length and at most 16 elements, each element is converted to DER once,
        // and the same array serves both the length sum and the writes. For example, three
        // elements of 5, 7 and 10 bytes cache and write a length of 22 before their contents.
        if (i2 < 0 && length <= 16) {
            Asn1Primitive[] primitives = new Asn1Primitive[length];
            int i3 = 0;
            for (int i4 = 0; i4 < length; i4++) {
                Asn1Primitive derPrimitive = this.elements[i4].toASN1Primitive().toDerPrimitive();
                primitives[i4] = derPrimitive;
                i3 += derPrimitive.encodedLength(true);
            }
            this.cachedLength = i3;
            multiWrapper.writeLength(i3);
            for (i = 0; i < length; i++) {
                primitives[i].encode(derOut, true);
            }
            return;
        }
        // Otherwise the length comes from the cache, or is computed into it, and each element is
        // converted again as it is written.
        multiWrapper.writeLength(getContentLength());
        for (i = 0; i < length; i++) {
            this.elements[i].toASN1Primitive().toDerPrimitive().encode(derOut, true);
        }
    }

    @Override
    public final int encodedLength(boolean z) {
        // Passes the content length to MultiWrapper.lengthWithTag, which fills the cache first if
        // it is still empty.
        return MultiWrapper.lengthWithTag(getContentLength(), z);
    }

    @Override
    public final Asn1Primitive toDerPrimitive() {
        // The sequence is already in DER form, so both the DER and DL conversions return this same
        // object.
        return this;
    }

    @Override
    public final Asn1Primitive toDlPrimitive() {
        return this;
    }

    @Override
    public final BitStringObject toBitString() {
        return new DefiniteBitString(BitStringJoiner.join(bitStringElements()));
    }

    @Override
    public final Asn1Canonical toAsn1Sequence() {
        return new Asn1Canonical(this, 0);
    }

    @Override
    public final Asn1Encodable toAsn1Stream() {
        return new DefiniteOctetString(ChunkedByteString.concatenate(octetStringElements()), 0);
    }

    @Override
    public final KeyAttributes toAsn1Iterator() {
        return new BufferState(this.elements);
    }

    /**
     * A negative cachedLength triggers one pass summing each element's tagged DER length. Zero
     * elements give 0, which is cached like any other result.
     */
    public final int getContentLength() {
        if (this.cachedLength < 0) {
            int length = this.elements.length;
            int i = 0;
            for (int i2 = 0; i2 < length; i2++) {
                i += this.elements[i2].toASN1Primitive().toDerPrimitive().encodedLength(true);
            }
            this.cachedLength = i;
        }
        return this.cachedLength;
    }
}
