/*
 * Sequence holding an optional version followed by optional tagged fields 0 and 1: getInstance
 * parses any object into it, and toASN1Primitive rebuilds a sequence with the present fields in
 * that same order.
 */
package unnamed;

public final class TaggedSequence2 extends EncodableObject {
    public VersionValue version;
    public TagZeroValue tag0;
    public TagOneValue tag1;

    public static TaggedSequence2 getInstance(Object obj) {
        if (obj instanceof TaggedSequence2) {
            return (TaggedSequence2) obj;
        }
        // Null input returns null, and a sequence longer than three items is logged and also
        // yields null.
        if (obj != null) {
            Asn1Object sequence = Asn1Object.getInstance(obj);
            TaggedSequence2 rootValueWrapper = new TaggedSequence2();
            if (sequence.size() <= 3) {
                int index = 0;
                // An untagged first item is taken as the version; otherwise the tagged items start
                // at index 0.
                if (!(sequence.getObjectAt(0) instanceof TaggedObject)) {
                    rootValueWrapper.version = VersionValue.getInstance(sequence.getObjectAt(0));
                    index = 1;
                }
                while (index != sequence.size()) {
                    TaggedObject tagged = TaggedObject.getInstance(sequence.getObjectAt(index));
                    int tagNo = tagged.tagNo;
                    // A repeated tag number overwrites the earlier value, and any tag other than 0
                    // or 1 reports the number and returns null.
                    if (tagNo == 0) {
                        rootValueWrapper.tag0 = TagZeroValue.getInstance(tagged, false);
                    } else if (tagNo == 1) {
                        rootValueWrapper.tag1 = TagOneValue.getInstance(tagged);
                    } else {
                        ErrorHelper.failWithNumber(tagged.tagNo, "Bad tag number: ");
                        return null;
                    }
                    index++;
                }
                return rootValueWrapper;
            }
            Logger2.error(StringBuilders.appendSize(sequence, new StringBuilder("Bad sequence size: ")));
        }
        return null;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        Asn1Tagged rootTag = new Asn1Tagged(3);
        VersionValue versionValue = this.version;
        if (versionValue != null) {
            rootTag.add(versionValue);
        }
        TagZeroValue tagZeroValue = this.tag0;
        if (tagZeroValue != null) {
            // Fields are added as version, [0], [1], matching the order getInstance reads them in;
            // absent fields are skipped.
            rootTag.add(new TaggedField(false, 0, tagZeroValue));
        }
        TagOneValue tagOneValue = this.tag1;
        if (tagOneValue != null) {
            rootTag.add(new TaggedField(false, 1, tagOneValue));
        }
        DerSequence sequence = new DerSequence(rootTag);
        sequence.contentsLength = -1;
        return sequence;
    }
}
