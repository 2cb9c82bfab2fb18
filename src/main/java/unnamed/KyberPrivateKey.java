/*
 * Splits an encoded Crystals Kyber private key into five byte arrays, after rejecting any k other
 * than 2, 3 or 4 through Logger2.
 */
package unnamed;

public final class KyberPrivateKey extends EncodableHolder
{
	public final byte[] secretVector;
	public final byte[] publicVector;
	public final byte[] publicKeyHash;
	public final byte[] publicSeed;
	public final byte[] implicitRejectionSeed;

	public KyberPrivateKey(KyberParameters kyberParameters, byte[] encoded)
	{
		super(kyberParameters, true);
		int k = kyberParameters.k;
		if (k != 2 && k != 3 && k != 4)
		{
			Logger2.throwIllegalArgument(StringFormat.wrap(k, "K: ", " is not supported for Crystals Kyber"));
			throw null;
		}
		// Each vector takes k*384 bytes. With i = k*384, the layout is: secret [0,i), public
		// [i,2i), seed [2i,2i+32), hash [2i+32,2i+64), rejection seed [2i+64,2i+96). For k=3,
		// i=1152 and 2400 bytes are read.
		int i = k * 384;
		int n = i + 32;
		// The digest engines are constructed but not kept.
		new Sha3DigestEngine(128);
		new Sha3DigestEngine(256);
		new Sha3HashEngine(256);
		new Sha3HashEngine(512);
		this.secretVector = CloseUtils.copyRange(0, i, encoded);
		this.publicVector = CloseUtils.copyRange(i, n + i - 32, encoded);
		int i2 = i + i;
		int i3 = i2 + 32;
		this.publicSeed = CloseUtils.copyRange(i2, i3, encoded);
		int i4 = i2 + 64;
		this.publicKeyHash = CloseUtils.copyRange(i3, i4, encoded);
		this.implicitRejectionSeed = CloseUtils.copyRange(i4, i2 + 96, encoded);
	}
}
