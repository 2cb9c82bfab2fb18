/*
 * Checks single certificates after setup from parameters; both calls reject by throwing
 * CertPathValidatorException.
 */
package unnamed;

import java.security.cert.CertPathValidatorException;
import java.security.cert.Certificate;

public interface CertificateChecker {
    void check(Certificate cert) throws CertPathValidatorException;
    void initialize(CheckerParameters params) throws CertPathValidatorException;
}
