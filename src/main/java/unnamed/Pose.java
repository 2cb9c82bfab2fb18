/*
 * Holds a device timestamp with two float arrays, roll-pitch-yaw in degrees and an orientation in
 * w,x,y,z order. It gives content-based equals, hashCode and toString, so two poses with equal
 * timestamps and equal array contents compare equal.
 */
package unnamed;

import java.util.Arrays;

public final class Pose
{
	public final long deviceTimestampNanos;
	public final float[] rollPitchYawDegrees;
	public final float[] orientationWxyz;

	/**
	 * The arrays are stored as given, without copying, so later changes to them change what equals
	 * and hashCode return.
	 */
	public Pose(long deviceTimestampNanos, float[] rPY, float[] oW)
	{
		this.deviceTimestampNanos = deviceTimestampNanos;
		this.rollPitchYawDegrees = rPY;
		this.orientationWxyz = oW;
	}

	@Override
	public final boolean equals(Object obj)
	{
		if (this == obj) return true;
		if (!(obj instanceof Pose)) return false;
		Pose pose = (Pose) obj;
		if (this.deviceTimestampNanos != pose.deviceTimestampNanos) return false;
		boolean equal = Arrays.equals(this.rollPitchYawDegrees, pose.rollPitchYawDegrees);
		if (!equal) return false;
		boolean equal2 = Arrays.equals(this.orientationWxyz, pose.orientationWxyz);
		if (!equal2) return false;
		return true;
	}

	@Override
	public final int hashCode()
	{
		long timestamp = this.deviceTimestampNanos;
		// The timestamp folds to an int by xoring its upper and lower 32 bits. That value times 31
		// seeds HashCombiner with the roll-pitch-yaw array, and the orientation array's hash is
		// added to the result.
		int timestampHash = (int) (timestamp ^ (timestamp >>> 32));
		int seed = timestampHash * 31;
		int combined = HashCombiner.combine(this.rollPitchYawDegrees, seed, 31);
		int orientationHash = Arrays.hashCode(this.orientationWxyz);
		return combined + orientationHash;
	}

	@Override
	public final String toString()
	{
		long timestamp = this.deviceTimestampNanos;
		String rollPitchYaw = Arrays.toString(this.rollPitchYawDegrees);
		String orientation = Arrays.toString(this.orientationWxyz);
		return "Pose(deviceTimestampNanos=" + timestamp + ", rollPitchYawDegrees=" + rollPitchYaw + ", orientationWxyz=" + orientation + ")";
	}
}
