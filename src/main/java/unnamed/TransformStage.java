/*
 * Names two pipeline points: the tracking input and the stage before the vendor transform.
 */
package unnamed;

public enum TransformStage {
    TRACKING_INPUT,
    BEFORE_VENDOR_TRANSFORM,
}
