package unnamed;

/** Parsing goes on past the blank line. */
public enum ParseContinue implements ParseStep {
    CONTINUE
}
