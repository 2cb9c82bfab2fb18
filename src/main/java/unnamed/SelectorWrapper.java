package unnamed;

import java.security.cert.CertSelector;

/** The target-certificate constraints of a certificate path check, kept with its parameters. */
public final class SelectorWrapper {
    public final CertSelector selector;

    public SelectorWrapper(CertSelector selector) {
        this.selector = selector;
    }
}
