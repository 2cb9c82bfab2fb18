/*
 * Holds a width-by-height grid whose storage depends on kind. The int constructor allocates
 * byte[height][width] for any kind except 1 and 3, leaves data null for those two, and for kind 1
 * folds height into 1..8. The ArrayList constructor makes kind 2 around the given list, and the
 * no-arg one makes kind 1 with 256 empty ByteGrid slots. Only kind 0 has a text rendering.
 */
package unnamed;

import java.util.ArrayList;

public final class ByteGrid {
    public final int kind;
    public Object data;
    public final int width;
    public final int height;

    public ByteGrid(int width, int height, int kind) {
        this.kind = kind;
        switch (kind) {
            case 1: {
                data = null;
                this.width = width;
                // 取低 3 位，0 视为 8
                int low = height & 7;
                // For example, height 11 keeps 3 and height 16 gives 0, which becomes 8, so this
                // kind's height stays within 1..8.
                this.height = low == 0 ? 8 : low;
                return;
            }
            case 3:
                this.width = width;
                this.height = height;
                return;
            default:
                data = new byte[height][width];
                this.width = width;
                this.height = height;
                return;
        }
    }

    /**
     * Indexes as [y][x], and only works when data is the byte[height][width] array made by the int
     * constructor's default branch.
     */
    public byte get(int x, int y) {
        return ((byte[][]) data)[y][x];
    }

    public void set(int x, int y, int v) {
        ((byte[][]) data)[y][x] = (byte) v;
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0: {
                int width = this.width;
                int height = this.height;

                StringBuilder sb = new StringBuilder(2 * width * height + 2);
                byte[][] inArr = (byte[][]) data;
                for (int y = 0; y < height; y++) {
                    byte[] row = inArr[y];
                    for (int x = 0; x < width; x++) {
                        // 0 -> " 0", 1 -> " 1", 其它 -> 两个空格
                        switch (row[x]) {
                            case 0:
                                sb.append(' ').append('0');
                                break;
                            case 1:
                                sb.append(' ').append('1');
                                break;
                            default:
                                sb.append(' ').append(' ');
                                break;
                        }
                    }
                    sb.append('\n');
                }
                return sb.toString();
            }
            default:
                return super.toString();
        }
    }

    public ByteGrid(int width, int height, ArrayList data) {
        kind = 2;
        this.width = width;
        this.height = height;
        this.data = data;
    }

    public ByteGrid() {
        kind = 1;
        data = new ByteGrid[256];
        width = 0;
        height = 0;
    }
}
