/*
 * Compares two NamedItem objects by their sequences: items whose labels arrays differ in length
 * are unequal, otherwise each same-index pair of sequences must match under
 * MathUtils.sequencesEqual.
 */
package unnamed;

/**
 * 数组长度相等时，逐元素比较 getSequences() 的结果是否相等。
 */
public final class ArrayComparator extends ItemComparator {
    public static final ArrayComparator INSTANCE = new ArrayComparator();

    @Override
    public boolean isEqual(NamedItem a, NamedItem b) {
        if (a.labels.length != b.labels.length) {
            return false;
        }

        SequenceHolder[] aArrays = a.getSequences();
        SequenceHolder[] bArrays = b.getSequences();
        int i = 0;
        while (i != aArrays.length) {
            if (!MathUtils.sequencesEqual(aArrays[i], bArrays[i])) {
                return false;
            }

            i += 1;
        }

        return true;
    }
}
