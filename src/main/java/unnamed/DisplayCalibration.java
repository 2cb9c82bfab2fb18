/*
 * Holds raw calibration arrays and sample lists for a display device and turns them into a
 * Calibration tagged DEVICE_FACTORY. buildDisplayConfig rescales the IMU matrix, conjugates 3x3
 * matrices with flipMatrix, maps vectors and camera samples through the stored matrices, and
 * copies the sample data before passing it all to the Calibration constructor. The constructor
 * keeps the caller's arrays and lists as given, so changes made to them before a build show up in
 * its result. Matrices take 9 floats and vectors 3, and shorter arrays throw
 * ArrayIndexOutOfBoundsException.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class DisplayCalibration {
    public final float imuScale;
    public final float[] imuToDisplay;
    public final float[] imuCalibration;
    public final float[] displayMatrix;
    public final float[] cameraRotation;
    public final float[] cameraTranslation;
    public final List cameraSamples;
    public final List imuSamples;
    public final List eyeSamples;
    public final float[] gravityVector;
    public final ProfileParams profileParams;

    public DisplayCalibration(
        float[] cameraRotation,
        float[] cameraTranslation,
        float imuScale,
        float[] imuToDisplay,
        float[] imuCalibration,
        float[] gravityVector,
        float[] displayMatrix,
        List cameraSamples,
        List imuSamples,
        List eyeSamples,
        ProfileParams profileParams
    ) {
        this.cameraRotation = cameraRotation;
        this.cameraTranslation = cameraTranslation;
        this.imuScale = imuScale;
        this.imuToDisplay = imuToDisplay;
        this.imuCalibration = imuCalibration;
        this.gravityVector = gravityVector;
        this.displayMatrix = displayMatrix;
        this.cameraSamples = cameraSamples;
        this.imuSamples = imuSamples;
        this.eyeSamples = eyeSamples;
        this.profileParams = profileParams;
    }

    public final Calibration buildDisplayConfig() {
        float imuScale = this.imuScale;
        // 9.80665 is standard gravity in m/s², so gravityScale expresses imuScale in units of g.
        // For example, an imuScale of 9.80665 gives a gravityScale of 1.
        float gravityScale = imuScale / 9.80665F;
        float[] imuCalibration = this.imuCalibration;
        float[] normalizedCalibration = new float[9];
        for (int index = 0; index < 9; index++) {
            normalizedCalibration[index] = imuCalibration[index] * gravityScale;
        }

        float[] flip = flipMatrix;
        // flip * (M * flip) with flip = diag(1, -1, -1) negates the four entries that link X with
        // Y or Z and keeps the other five. The identity matrix therefore maps to itself.
        float[] flippedCalibration = DepthProcessorFactory.mulMat3(flip, DepthProcessorFactory.mulMat3(normalizedCalibration, flip));
        float[] displayMatrix = this.displayMatrix;
        float[] gravityVector;
        float[] displayGravity;
        // displayGravity is built only when both the display matrix and the gravity vector are
        // present, and is null otherwise.
        if (displayMatrix != null && (gravityVector = this.gravityVector) != null) {
            displayGravity = DepthProcessorFactory.flipYZ(DepthProcessorFactory.mulMat3Vec3(displayMatrix, gravityVector));
        } else {
            displayGravity = null;
        }

        // The first two spaces come from defaultSpacePair. Only the display space depends on
        // whether a display matrix exists.
        CoordinateSpace displaySpace = displayMatrix != null ? CoordinateSpace.FACTORY : CoordinateSpace.NONE;
        SpacePair base = defaultSpacePair;
        CoordinateSpace first = base.accelerometer;
        CoordinateSpace second = base.gyroscope;
        SpacePair spacePair = new SpacePair(first, second, displaySpace);

        float[] scaledImu = new float[9];
        for (int index = 0; index < 9; index++) {
            // Unlike normalizedCalibration, this copy is scaled by imuScale itself, not by
            // imuScale per g.
            scaledImu[index] = imuCalibration[index] * imuScale;
        }
        float[] imuDisplay = DepthProcessorFactory.flipYZ(DepthProcessorFactory.mulMat3Vec3(scaledImu, this.imuToDisplay));

        float[] cameraTranslation = this.cameraTranslation;
        float[] cameraRotation = this.cameraRotation;
        // In this product cameraTranslation is the matrix and cameraRotation is the vector.
        float[] cameraVector = DepthProcessorFactory.flipYZ(DepthProcessorFactory.mulMat3Vec3(cameraTranslation, cameraRotation));

        List cameraSamples = this.cameraSamples;
        ArrayList transformedSamples = new ArrayList<>(cameraSamples.size());
        for (CameraSample sample : (Iterable<CameraSample>) cameraSamples) {
            float time = sample.timestamp;
            float[] point = new float[3];
            for (int row = 0; row < 3; row++) {
                // Apply one matrix row to the sample's offset
                double sum = 0.0;
                for (int column = 0; column <= 2; column++) {
                    // cameraTranslation is read row-major here: row r uses entries 3r to 3r+2.
                    // Each sum is accumulated in double before narrowing to float.
                    float factor = cameraTranslation[row * 3 + column];
                    // The loop computes point = cameraTranslation applied to (vector -
                    // cameraRotation). With an identity matrix, cameraRotation (1, 0, 0) and
                    // vector (3, 2, 1), point is (2, 2, 1) before flipYZ.
                    sum += ((double) sample.vector[column] - cameraRotation[column]) * factor;
                }
                point[row] = (float) sum;
            }
            transformedSamples.add(new TimedVector(time, DepthProcessorFactory.flipYZ(point)));
        }

        List imuSamples = this.imuSamples;
        ArrayList copiedSeries = new ArrayList<>(imuSamples.size());
        for (SampleSeries series : (Iterable<SampleSeries>) imuSamples) {
            List values = CollectionHelpers.toList(series.values);
            String name = series.name;
            copiedSeries.add(new SampleSeries(name, values));
        }

        // Arrays.copyOf gives the Calibration its own 9-element array.
        float[] calibrationCopy = Arrays.copyOf(flippedCalibration, 9);
        float[] flippedTranslation = DepthProcessorFactory.mulMat3(flip, DepthProcessorFactory.mulMat3(cameraTranslation, flip));
        // With no display matrix the flipped display matrix is null, which matches the display
        // space NONE chosen above.
        float[] flippedDisplay = displayMatrix != null
                ? DepthProcessorFactory.mulMat3(flip, DepthProcessorFactory.mulMat3(displayMatrix, flip))
                : null;

        List eyeSamples = this.eyeSamples;
        ArrayList copiedEyeSamples = new ArrayList<>(eyeSamples.size());
        for (EyeSample eyeSample : (Iterable<EyeSample>) eyeSamples) {
            byte[] data = eyeSample.data;
            // Each eye sample's byte data is copied, so the Calibration holds no byte array shared
            // with this object.
            copiedEyeSamples.add(EyeSample.copyWithData(eyeSample, Arrays.copyOf(data, data.length)));
        }

        return new Calibration(
            CalibrationSource.DEVICE_FACTORY,
            spacePair,
            imuDisplay,
            cameraVector,
            displayGravity,
            transformedSamples,
            copiedSeries,
            calibrationCopy,
            flippedTranslation,
            flippedDisplay,
            null,
            false,
            copiedEyeSamples,
            null,
            null,
            FrameMode.CORRECTED_FRAME_VITURE_GRID,
            null,
            this.profileParams,
            707584
        );
    }

    public static final SpacePair defaultSpacePair;

    static {
        CoordinateSpace factory = CoordinateSpace.FACTORY;
        defaultSpacePair = new SpacePair(factory, factory, factory);
    }

    /**
     * As 9 values this is diag(1, -1, -1) in both row and column order. It is its own inverse, so
     * using it on both sides of a matrix is a change of basis.
     */
    public static final float[] flipMatrix = new float[]{
        1.0F,
        0.0F,
        0.0F,
        0.0F,
        -1.0F,
        0.0F,
        0.0F,
        0.0F,
        -1.0F
    };

}
