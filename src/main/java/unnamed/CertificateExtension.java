/*
 * Marker interface that adds nothing to the X509Extension methods it extends.
 */
package unnamed;

import java.security.cert.X509Extension;

public interface CertificateExtension extends X509Extension {}
