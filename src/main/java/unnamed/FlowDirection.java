/*
 * Names the two directions of flow: top-down or bottom-up.
 */
package unnamed;

public enum FlowDirection {
    TOP_DOWN,

    BOTTOM_UP;
}
