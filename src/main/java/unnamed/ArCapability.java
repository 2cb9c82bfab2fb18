/*
 * Lists six kinds of capability an AR device can report.
 */
package unnamed;

public enum ArCapability {
  IMU,
  DISPLAY_MODE,
  DISPLAY_RESOLUTION,
  CAMERA,
  CALIBRATED_TIMEWARP_MESH,
  DEVICE_COOPERATIVE_TRACKING;

  ArCapability() {
  }
}
