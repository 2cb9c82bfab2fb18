package unnamed;

import java.util.Objects;

/** Two values kept together, e.g. a USB interface and its endpoint, or a map key and its value. */
public final class FrameSpan {
    public final Object first;
    public final Object second;

    public FrameSpan(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof FrameSpan && Objects.equals(first, ((FrameSpan) other).first)
                && Objects.equals(second, ((FrameSpan) other).second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first) * 31 + Objects.hashCode(second);
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")";
    }
}
