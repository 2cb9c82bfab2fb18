package unnamed;

/** The stream screen that USB driver services report permission prompts to. */
public interface UsbStateListener {
}
