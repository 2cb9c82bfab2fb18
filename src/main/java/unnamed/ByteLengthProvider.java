/*
 * A data source that can also report its length in bytes.
 */
package unnamed;

public interface ByteLengthProvider extends BaseDataSource {
    public abstract int getByteLength();
}
