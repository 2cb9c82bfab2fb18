/*
 * Enumerates five frame-handling modes, with UNSPECIFIED as the first constant.
 */
package unnamed;

public enum FrameMode {
    UNSPECIFIED,
    CORRECTED_FRAME_DISCRETE,
    REFERENCE_ONLY,
    VENDOR_TRACKER_FRAME,
    CORRECTED_FRAME_VITURE_GRID
}
