/*
 * Two-valued direction, DOWN then UP, so DOWN has ordinal 0.
 */
package unnamed;

public enum Direction {
    DOWN,

    UP,
}
