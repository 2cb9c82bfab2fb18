package unnamed;

/**
 * Event that carries the reason an ended session stopped.
 */
public final class Ended extends HicarEvent {
    public final DigitsKt reason;

    public Ended(DigitsKt reason) {
        this.reason = reason;
    }

    @Override
    public final String toString() {
        return "Ended(" + this.reason + ")";
    }

}
