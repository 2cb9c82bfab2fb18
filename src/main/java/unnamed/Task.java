/*
 * Dispatches on kind when applied: kind 2 casts the value to String and returns
 * CameraCapabilityParser.printable of it, and any other kind throws IllegalArgumentException.
 */
package unnamed;

import java.io.IOException;

/** Small functions by kind. Kind 2 shows a name the HiSight phone sent, printable only. */
public final class Task implements Transform {
    public final int kind;
    public final Object target;

    public Task(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object value) {
        switch (kind) {
            case 2:
                try {
                    return CameraCapabilityParser.printable((String) value);
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            default:
                throw new IllegalArgumentException("unknown task kind " + kind);
        }
    }
}
