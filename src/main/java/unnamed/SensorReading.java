/*
 * Holds one sensor sample and compares it by content. equals and hashCode both use the type, the
 * timestamp and the vector elements through Arrays, so two readings with separate but equal arrays
 * are equal and hash alike.
 */
package unnamed;

import java.util.Arrays;

// 定义传感器状态数据类
public final class SensorReading {

    public final int type;
    public final long timestampNanos;
    public final float[] vector;

    public SensorReading(int type, long timestamp, float[] vector) {
        this.type = type;
        this.timestampNanos = timestamp;
        this.vector = vector;
    }

    public String toString() {
        String vectorContent = Arrays.toString(vector);
        return "SensorReading(type=" + type + ", timestampNanos=" + timestampNanos + ", vector=" + vectorContent + ")";
    }

    public int hashCode() {
        int result = type;
        // Folds the 64-bit timestamp into 32 bits by XORing its two halves, the same value
        // Long.hashCode gives.
        result = 31 * result + (int) (timestampNanos ^ (timestampNanos >>> 32));
        result = 31 * result + Arrays.hashCode(vector);
        return result;
    }

    public boolean equals(Object other) {
        if (this == other) return true;
        // A null argument fails instanceof, so the method returns false.
        if (!(other instanceof SensorReading sensorReading)) return false;

        return type == sensorReading.type
                && timestampNanos == sensorReading.timestampNanos
                && Arrays.equals(vector, sensorReading.vector);
    }
}
