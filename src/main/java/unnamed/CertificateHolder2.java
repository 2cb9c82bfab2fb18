/*
 * Mutable ParameterSpec holding two EcPrivateKey fields and one EcPrivateKey2 field.
 */
package unnamed;

public final class CertificateHolder2 implements ParameterSpec {
    public EcPrivateKey subject;
    public EcPrivateKey issuer;
    public EcPrivateKey2 publicKey;
}
