/*
 * Builds arithmetic for GF(2^m): the constructor fills a power table by repeated doubling reduced
 * by the primitive polynomial and inverts it into a log table, and multiply adds logs modulo size
 * - 1.
 */
package unnamed;

/**
 * Binary Galois field GF(2<sup>m</sup>) given by its primitive polynomial and size,
 * with pre-calculated exp/log tables for multiplication.
 */
public final class GaloisField {

    /**
     * The only field kept in a static; the other fields built in the static block are not stored.
     */
    public final static GaloisField GF256;


    public final int size;
    public final int primitive;
    public final int generatorBase;
    public final int[] expTable;
    public final int[] logTable;
    public final Polynomial zero;


    static {
        new GaloisField(0x1069, 4096, 1);

        new GaloisField(0x409, 1024, 1);

        new GaloisField(0x43, 64, 1);

        new GaloisField(0x13, 16, 1);

        GF256 = new GaloisField(0x11D, 256, 0);

        new GaloisField(0x12D, 256, 1);
    }


    public GaloisField(final int primitive, final int size, final int generatorBase) {
        this.primitive = primitive;
        this.size = size;
        this.generatorBase = generatorBase;

        this.expTable = new int[size];
        this.logTable = new int[size];

        //fill the exp table
        int x = 1;
        for (int i = 0; i < size; i++) {
            expTable[i] = x;
            // Doubling shifts the polynomial left; on reaching size it is reduced by the
            // primitive. In GF(16) with 0x13: 1, 2, 4, 8, then 16 ^ 0x13 = 3.
            x = x * 2;
            if (x >= size) {
                x = (x ^ primitive) & (size - 1);
            }
        }

        //fill the log table
        for (int i = 0; i < size - 1; i++) {
            // Only size - 1 powers are distinct, so the log of 0 stays at 0; multiply handles zero
            // before reading it.
            logTable[expTable[i]] = i;
        }

        zero = new Polynomial(this, new int[]{0});
    }

    public final int multiply(final int a, final int b) {
        if ((a == 0) || (b == 0)) {
            return 0;
        }
        // In GF(16), 2 * 8 gives logs 1 + 3 = 4, and expTable[4] = 3.
        int x = expTable[(logTable[a] + logTable[b]) % (size - 1)];
        return x;
    }

    @Override
    public final String toString() {
        return "GF(0x" + Integer.toHexString(primitive) + "," + size + ")";
    }

}
