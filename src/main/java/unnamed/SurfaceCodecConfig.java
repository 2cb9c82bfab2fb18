/*
 * RecordSpec subtype that only passes its string, record type, flags and boolean to the superclass
 * constructor.
 */
package unnamed;

public final class SurfaceCodecConfig extends RecordSpec {
    public SurfaceCodecConfig(String str, RecordType recordType, Flags flags, boolean z) {
        super(str, recordType, flags, z);
    }
}
