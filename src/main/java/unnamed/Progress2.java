/*
 * Progress state holding one int, shown through StringFormat.wrap with "Progress(" and ")".
 */
package unnamed;

public final class Progress2 extends ProgressState {
    public final int value;

    public Progress2(int value) {
        this.value = value;
    }

    @Override
    public final String toString() {
        return StringFormat.wrap(value, "Progress(", ")");
    }
}
