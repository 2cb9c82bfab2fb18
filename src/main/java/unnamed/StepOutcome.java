package unnamed;

/** What an accepted auth step leads to: the step code (first) and the phase it reaches (second). */
public final class StepOutcome {
    public final int first;
    public final Phase second;

    public StepOutcome(int first, Phase second) {
        this.first = first;
        this.second = second;
    }
}
