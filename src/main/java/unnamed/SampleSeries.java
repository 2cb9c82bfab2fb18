package unnamed;

import java.util.List;

/** A named list of calibration values (e.g. IMU noise fields). */
public final class SampleSeries {
    public final String name;
    public final List values;

    public SampleSeries(String name, List values) {
        this.name = name;
        this.values = values;
    }
}
