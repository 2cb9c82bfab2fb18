/*
 * Bundles eight 16-int work arrays allocated once per instance. The fields always point at the
 * same arrays, while their contents may change.
 */
package unnamed;

public final class GfScratchBuffers {
    public final int[] scratch0 = new int[16];
    public final int[] scratch1 = new int[16];
    public final int[] scratch2 = new int[16];
    public final int[] scratch3 = new int[16];

    public final int[] scratch4 = new int[16];
    public final int[] scratch5 = new int[16];
    public final int[] scratch6 = new int[16];
    public final int[] scratch7 = new int[16];
}
