/*
 * Converts an ASN.1 name-constraints structure between its encoded form and two arrays of
 * subtrees, permitted and excluded. getInstance walks the outer sequence by tag number and hands
 * each inner sequence to parseSubtrees, which turns every element into a TaggedSequence3 holding a
 * GeneralName plus optional minimum and maximum integers. toASN1Primitive writes back only the
 * arrays that are set, permitted first. Structural errors are reported through ErrorLogger.fail or
 * Logger2.error and, wherever control returns, give null.
 */
package unnamed;

import java.util.Enumeration;

public final class NameConstraints extends EncodableObject {
    /**
     * Filled from tag 1 by getInstance; null when that tag is absent.
     */
    public TaggedSequence3[] excludedSubtrees;
    /**
     * Filled from tag 0 by getInstance; null when that tag is absent.
     */
    public TaggedSequence3[] permittedSubtrees;

    /**
     * Produces one entry per element in the same order; a null element leaves a null slot, and an
     * element that is already a TaggedSequence3 is reused as it is.
     */
    public static TaggedSequence3[] parseSubtrees(Asn1Object asn1ObjectParam) {
        int n = asn1ObjectParam.size();
        TaggedSequence3[] subtrees = new TaggedSequence3[n];
        for (int i = 0; i != n; ++i) {
            TaggedSequence3 subtree = null;
            Asn1InputStream obj = asn1ObjectParam.getObjectAt(i);
            if (obj != null) {
                Asn1Object seq;
                if (obj instanceof TaggedSequence3) {
                    subtree = (TaggedSequence3) obj;
                } else {
                    seq = Asn1Object.getInstance(obj);
                    subtree = new TaggedSequence3();

                    subtree.version = GeneralName.getInstance(seq.getObjectAt(0));
                    // The sequence size selects the layout: 1 is the name alone, 2 is the name
                    // plus one field chosen by its tag (0 fills optionalTagged, 1 fills
                    // optionalExtra), and 3 requires tag 0 and then tag 1. For example, a size-3
                    // sequence whose second element is tagged 1 fails the 'minimum' check.
                    switch (seq.size()) {
                        case 1:
                            break;
                        case 2:
                            TaggedTag o = TaggedTag.getInstance(seq.getObjectAt(1));
                            switch (o.tagNumber) {
                                case 0:
                                    subtree.optionalTagged = (Asn1Integer) Asn1Integer.PARSER.getTagged(o, false);
                                    break;
                                case 1:
                                    subtree.optionalExtra = (Asn1Integer) Asn1Integer.PARSER.getTagged(o, false);
                                    break;
                                default:
                                    ErrorLogger.fail(o.tagNumber, "Bad tag number: ");
                                    // A bad tag ends the whole parse with null, not just this
                                    // entry.
                                    return null;
                            }
                            break;
                        case 3:
                            TaggedTag o2 = TaggedTag.getInstance(seq.getObjectAt(1));
                            if (o2.tagNumber != 0) {
                                ErrorLogger.fail(o2.tagNumber, "Bad tag number for 'minimum': ");
                                return null;
                            }
                            subtree.optionalTagged = (Asn1Integer) Asn1Integer.PARSER.getTagged(o2, false);
                            TaggedTag o4 = TaggedTag.getInstance(seq.getObjectAt(2));
                            if (o4.tagNumber != 1) {
                                ErrorLogger.fail(o4.tagNumber, "Bad tag number for 'maximum': ");
                                return null;
                            }
                            subtree.optionalExtra = (Asn1Integer) Asn1Integer.PARSER.getTagged(o4, false);
                            break;
                        default:
                            // Any size outside 1 to 3 is logged together with the sequence and
                            // gives null.
                            Logger2.error(ExceptionText.describe(seq, new StringBuilder("Bad sequence size: ")));
                            return null;
                    }
                }
            }
            subtrees[i] = subtree;
        }
        return subtrees;
    }

    public NameConstraints() {
    }

    /**
     * Every outer element must be tagged 0 or 1, and a later element with the same tag replaces
     * the earlier array; any other tag is reported through ErrorLogger.fail and, if that returns,
     * null is returned.
     */
    public static NameConstraints getInstance(Asn1Object sequence) {
        Asn1Object seq = Asn1Object.getInstance(sequence);
        NameConstraints nc = new NameConstraints();
        Enumeration e = seq.getObjects();
        while (e.hasMoreElements()) {
            TaggedTag o = TaggedTag.getInstance(e.nextElement());
            int val = o.tagNumber;
            switch (val) {
                case 0:
                    Asn1Object seq2 = (Asn1Object) Asn1Object.PARSER.getTagged(o, false);
                    nc.permittedSubtrees = parseSubtrees(seq2);
                    break;
                case 1:
                    Asn1Object seq3 = (Asn1Object) Asn1Object.PARSER.getTagged(o, false);
                    nc.excludedSubtrees = parseSubtrees(seq3);
                    break;
                default:
                    ErrorLogger.fail(o.tagNumber, "Unknown tag encountered: ");
                    return null;
            }
        }
        return nc;
    }

    @Override
    public final Asn1Primitive toASN1Primitive() {
        // Tags 0 and 1 mirror the ones getInstance reads, so a parsed instance encodes back with
        // the same tag layout; cachedLength is reset to -1 on the new sequence.
        Asn1Tagged v = new Asn1Tagged(2);
        if (this.permittedSubtrees != null) {
            v.add(new DerTaggedObject(false, 0, new DerSequence(this.permittedSubtrees)));
        }
        if (this.excludedSubtrees != null) {
            v.add(new DerTaggedObject(false, 1, new DerSequence(this.excludedSubtrees)));
        }
        DerSequence derSequence = new DerSequence(v);
        derSequence.cachedLength = -1;
        return derSequence;
    }
}
