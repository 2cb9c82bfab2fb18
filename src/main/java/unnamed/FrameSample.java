package unnamed;

/**
 * An event from the glasses or their runtime: type 1 wearing (value 1 worn, 0 off), 2 wearing
 * state from the SDK, 3 connection lost, 4 any other event; message says what happened.
 */
public final class FrameSample {
    public final String message;
    public final int type;
    public final int value;

    public FrameSample(String message, int type, int value) {
        this.message = message;
        this.type = type;
        this.value = value;
    }

    @Override
    public String toString() {
        return "FrameSample(type=" + type + ", value=" + value + ", message=" + message + ")";
    }
}
