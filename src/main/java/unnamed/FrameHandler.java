package unnamed;

/** A three-argument function, such as a pointer move of (dx, dy, wheel). */
public interface FrameHandler {
    Object invoke(Object first, Object second, Object third);
}
