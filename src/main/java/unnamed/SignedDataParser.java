/*
 * Reads a signed-data ASN.1 sequence in a fixed field order and keeps the sequence plus its signer
 * and digest item sets; the other fields are parsed but not stored.
 */
package unnamed;

import java.math.BigInteger;

public final class SignedDataParser extends EncodableObject implements Encodable, Holder {
    public Asn1Object sequence;
    public NamedItem signerInfos;
    public NamedItem digestInfos;

    @Override
    public final Asn1Primitive toASN1Primitive() {
        return sequence;
    }

    /**
     * A null primitive yields null; otherwise field positions depend on whether element 0 is a
     * tagged version.
     */
    public static SignedDataParser parse(Asn1Primitive primitive) {
        SignedDataParser obj;
        if (primitive != null) {
            Asn1Object seq = Asn1Object.getInstance(primitive);
            obj = new SignedDataParser();
            obj.sequence = seq;
            int i = 0;
            if (seq.get(0) instanceof TaggedValue) {
                TaggedValue tagged = (TaggedValue) seq.get(0);
                SignerVersion version = (SignerVersion) SignerVersion.TAGGED_PARSER.parse(tagged, true);
            } else {
                BigInteger.valueOf(0L).toByteArray();
                // With no leading tagged element, i = -1 shifts every later index down by one: the
                // version is at 0 and the content at 5 instead of 6.
                i = -1;
            }
            SignerVersion.checkVersion(seq.get(i + 1));
            DigestAlgorithm.parse(seq.get(i + 2));
            obj.signerInfos = NamedItem.of(seq.get(i + 3));
            // The digests element must be a sequence with at least two entries, and each entry
            // goes to AlgorithmId.validate.
            Asn1Object digests = (Asn1Object) seq.get(i + 4);
            AlgorithmId.validate(digests.get(0));
            AlgorithmId.validate(digests.get(1));
            obj.digestInfos = NamedItem.of(seq.get(i + 5));
            int index = i + 6;
            ContentInfo.parse(seq.get(index));
            // Optional tagged fields follow, visited from the last one backwards
            for (int j = seq.size() - index - 1; j > 0; j--) {
                // Example: with i = 0 and 9 elements, index is 6 and j runs 2 then 1, visiting
                // elements 8 and 7; j = 0, the content itself, is skipped.
                TaggedValue tagged = TaggedValue.of(seq.get(index + j));
                int tagNo = tagged.tagNo;
                TaggedParserRegistry registry = TaggedContent.PARSERS;
                // Tags 1 and 2 go through the registry with explicit set to false, tag 3 goes
                // through ExtensionParser, and any other tag is ignored.
                if (tagNo == 1 || tagNo == 2) {
                    TaggedContent content = (TaggedContent) registry.parse(tagged, false);
                } else {
                    if (tagNo == 3) {
                        ExtensionParser.parse(tagged);
                    }
                }
            }
        } else {
            obj = null;
        }
        return obj;
    }
}
