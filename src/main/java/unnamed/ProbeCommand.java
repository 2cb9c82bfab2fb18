package unnamed;

/** A probe from the phone on channel 2. */
public final class ProbeCommand extends Command {
    public static final ProbeCommand INSTANCE = new ProbeCommand();

    @Override
    public String toString() {
        return "Probe";
    }
}
