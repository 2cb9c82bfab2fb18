/*
 * Holds one decoded stereo calibration: per-eye frustum, rotation and position arrays, two bias
 * arrays, and an integer width and height. equals, hashCode and toString work on array contents
 * rather than references. parseFrustum turns one six-value frustum array into a Capabilities
 * wrapping a SensorInfo, or returns null when the values fail its checks.
 */
package unnamed;

import java.util.Arrays;

public final class DecodedCalibration {
  public final float[] leftFrustum;
  public final float[] rightFrustum;
  public final float[] leftRotationWxyz;
  public final float[] leftPosition;
  public final float[] rightRotationWxyz;
  public final float[] rightPosition;
  public final float[] accelerationBiasVendorUnits;
  public final float[] gyroscopeBiasVendorUnits;
  public final int calibrationWidth;
  public final int calibrationHeight;

  public DecodedCalibration(float[] leftFrustum, float[] rightFrustum, float[] leftRotationWxyz,
      float[] leftPosition, float[] rightRotationWxyz, float[] rightPosition,
      float[] accelerationBiasVendorUnits, float[] gyroscopeBiasVendorUnits, int calibrationWidth,
      int calibrationHeight) {
    // Only the four rotation and position arrays must be non-null, since getClass throws
    // NullPointerException on null; the frustum and bias arrays may be null. All arrays are kept
    // as passed, not copied.
    leftRotationWxyz.getClass();
    leftPosition.getClass();
    rightRotationWxyz.getClass();
    rightPosition.getClass();
    this.leftFrustum = leftFrustum;
    this.rightFrustum = rightFrustum;
    this.leftRotationWxyz = leftRotationWxyz;
    this.leftPosition = leftPosition;
    this.rightRotationWxyz = rightRotationWxyz;
    this.rightPosition = rightPosition;
    this.accelerationBiasVendorUnits = accelerationBiasVendorUnits;
    this.gyroscopeBiasVendorUnits = gyroscopeBiasVendorUnits;
    this.calibrationWidth = calibrationWidth;
    this.calibrationHeight = calibrationHeight;
  }

  /**
   * Accepts exactly six finite values and returns null for any other length. fs[4] is a positive
   * divisor for fs[0] to fs[3], and fs[5] only has to be finite.
   */
  public static final Capabilities parseFrustum(float[] fs, String s) {
    if (fs.length == 6) {
      for (float value : fs) {
        // NaN and infinities fail this test, because Math.abs of either is not <= Float.MAX_VALUE.
        if (!(Math.abs(value) <= Float.MAX_VALUE)) {
          return null;
        }
      }
      float scale = fs[4];
      if (scale <= 0.0F) {
        return null;
      }
      float first = fs[0] / scale;
      float second = fs[1] / scale;
      float third = fs[2] / scale;
      float fourth = fs[3] / scale;
      // After scaling, the first and third values must be negative and the second and fourth
      // positive; zero fails. The SensorInfo arguments take the fourth value before the third.
      // Example: {-2, 2, -1.5, 1.5, 2, 0} scales to -1, 1, -0.75, 0.75 and builds SensorInfo(-1,
      // 1, 0.75, -0.75).
      if (!(first >= 0.0F) && !(second <= 0.0F) && !(third >= 0.0F) && !(fourth <= 0.0F)) {
        SensorInfo sensorInfo = new SensorInfo(first, second, fourth, third);
        // The source label places s between a fixed prefix and a "-frustum" suffix, joined by
        // StringFormat.concat; both trailing arguments are null.
        return new Capabilities(sensorInfo, FovSource.DEVICE_CALIBRATION,
            StringFormat.concat("viture.v1.flatbuffer.", s, "-frustum"), null, null);
      }
    }
    return null;
  }

  @Override
  public final boolean equals(Object o) {
    // Identity returns true at once. Otherwise arrays compare by content with Arrays.equals: two
    // null arrays are equal, and floats compare by bit pattern, so NaN equals NaN and 0.0 differs
    // from -0.0.
    if (this != o) {
      if (o instanceof DecodedCalibration) {
        DecodedCalibration other = (DecodedCalibration) o;
        if (Arrays.equals(leftFrustum, other.leftFrustum)
            && Arrays.equals(rightFrustum, other.rightFrustum)
            && Arrays.equals(leftRotationWxyz, other.leftRotationWxyz)
            && Arrays.equals(leftPosition, other.leftPosition)
            && Arrays.equals(rightRotationWxyz, other.rightRotationWxyz)
            && Arrays.equals(rightPosition, other.rightPosition)
            && Arrays.equals(accelerationBiasVendorUnits, other.accelerationBiasVendorUnits)
            && Arrays.equals(gyroscopeBiasVendorUnits, other.gyroscopeBiasVendorUnits)
            && calibrationWidth == other.calibrationWidth
            && calibrationHeight == other.calibrationHeight) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  @Override
  public final int hashCode() {
    // Seeds the chain with Arrays.hashCode(leftFrustum) times 31, then folds each later array
    // through ArrayHashUtils.hashInto with multiplier 31, in the same order as equals. Width and
    // height are added last as (h + width) * 31 + height.
    int hash = Arrays.hashCode(leftFrustum) * 31;
    int h1 = ArrayHashUtils.hashInto(rightFrustum, hash, 31);
    int h2 = ArrayHashUtils.hashInto(leftRotationWxyz, h1, 31);
    int h3 = ArrayHashUtils.hashInto(leftPosition, h2, 31);
    int h4 = ArrayHashUtils.hashInto(rightRotationWxyz, h3, 31);
    int h5 = ArrayHashUtils.hashInto(rightPosition, h4, 31);
    int h6 = ArrayHashUtils.hashInto(accelerationBiasVendorUnits, h5, 31);
    return (ArrayHashUtils.hashInto(gyroscopeBiasVendorUnits, h6, 31) + calibrationWidth) * 31
        + calibrationHeight;
  }

  @Override
  public final String toString() {
    // Arrays.toString prints a null array as null, so the optional frustum and bias arrays render
    // without failing; fields follow declaration order after "Decoded(".
    String leftFrustumText = Arrays.toString(leftFrustum);
    String rightFrustumText = Arrays.toString(rightFrustum);
    String leftRotationText = Arrays.toString(leftRotationWxyz);
    String leftPositionText = Arrays.toString(leftPosition);
    String rightRotationText = Arrays.toString(rightRotationWxyz);
    String rightPositionText = Arrays.toString(rightPosition);
    String accelerationText = Arrays.toString(accelerationBiasVendorUnits);
    String gyroscopeText = Arrays.toString(gyroscopeBiasVendorUnits);
    StringBuilder builder = StringFormat.builderOf("Decoded(leftFrustum=", leftFrustumText,
        ", rightFrustum=", rightFrustumText, ", leftRotationWxyz=");
    ExceptionText.appendAll(builder, leftRotationText, ", leftPosition=", leftPositionText,
        ", rightRotationWxyz=");
    ExceptionText.appendAll(builder, rightRotationText, ", rightPosition=", rightPositionText,
        ", accelerationBiasVendorUnits=");
    ExceptionText.appendAll(builder, accelerationText, ", gyroscopeBiasVendorUnits=", gyroscopeText,
        ", calibrationWidth=");
    return builder.append(calibrationWidth).append(", calibrationHeight=").append(calibrationHeight)
        .append(")").toString();
  }
}
