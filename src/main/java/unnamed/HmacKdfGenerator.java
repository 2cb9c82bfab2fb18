/*
 * Several unrelated behaviours share four untyped public fields, and what each field holds depends
 * on the constructor used. With a Digest it is an HMAC whose innerPad and outerPad are 64-byte
 * pads. With a HashFunction it is a counter-mode KDF, where innerPad holds the shared secret and
 * outerPad the info. Other constructors make it a curve-copy descriptor or a
 * name/headers/body/code holder, and estimatePeriod uses the fields as sampling state. Each method
 * casts the fields to the types it expects, so calling it on an instance set up differently throws
 * ClassCastException. For the MAC, init must come before update and doFinal.
 */
package unnamed;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public final class HmacKdfGenerator
    implements DerivationFunction, Mac
{
    public Object  digest;
    public Object outerPad;
    public Object  innerPad;
    public int     digestSize;

    public HmacKdfGenerator(
        Digest digest)
    {
        this.innerPad = new byte[64];
        this.outerPad = new byte[64];
        this.digest = digest;
        this.digestSize = digest.getDigestSize();
    }

  /**
   * Writes t big-endian into out[0..3]; for example, 1 becomes 00 00 00 01.
   */
  public static void writeInt32BE(int t, byte[] out)
    {
        out[0] = (byte)(t >>> 24);
        out[1] = (byte)(t >>> 16);
        out[2] = (byte)(t >>> 8);
        out[3] = (byte)(t);
    }

    public Curve copyCurve()
    {
        Curve existingCurve = (Curve)this.outerPad;

        // Returns null with a warning when the coordinate system is unsupported or duplicate
        // returns the same instance; otherwise the copy's fields are set under its own lock.
        if (existingCurve.supportsCoordinateSystem(this.digestSize))
        {
            Curve newCurve = existingCurve.duplicate();
            if (newCurve != existingCurve)
            {
                synchronized (newCurve)
                {
                    newCurve.coordinateSystem = this.digestSize;
                    newCurve.coordinates = (Coordinates)this.digest;
                    newCurve.resourceCloser = (ResourceCloser)this.innerPad;
                }
                return newCurve;
            }
            else
            {
              Log2.warn("implementation returned current curve");

              return null;
            }
        }
        else
        {

          Log2.warn("unsupported coordinate system");
          return null;
        }
    }

  public boolean isTextParameters()
  {
    String contentType = (String)((LinkedHashMap)this.outerPad).get("content-type");
    // A missing content-type counts as empty. Lower-casing with ROOT makes "Text/Parameters"
    // match, but any suffix such as "; charset=…" fails the exact comparison.
    final String key = (contentType == null ? "" : contentType).toLowerCase(Locale.ROOT);
    return key.equals("text/parameters");
  }

  // Collects 64 whole-millisecond intervals (in ns) and settles on their median once 56 of them lie close to it
  public Long estimatePeriod(long timestamp) {
      // innerPad must hold the long[] sample buffer, and digestSize acts as its fill count, before
      // the first call.
      long[] samples = (long[]) this.innerPad;
      Long expected = (Long) this.outerPad;
      // Once a period is settled it is returned for every later timestamp without further
      // sampling.
      if (expected != null) {
        return expected;
      }
      Long lastTimestamp = (Long) this.digest;
      this.digest = timestamp;
      if (lastTimestamp != null) {
        long interval = timestamp - lastTimestamp;

        // Accepts intervals from 1 ms up to and including 255 ms (in ns) that are whole
        // milliseconds; other intervals are skipped, but the last timestamp still advances.
        if (1000000L <= interval && interval < 255000001L && interval % 1000000L == 0L) {
          int index = this.digestSize;
          this.digestSize = index + 1;
          samples[index] = interval;
          if (this.digestSize == samples.length) {
            Long[] sorted = new Long[samples.length];
            for (int i = 0; i < samples.length; i++) {
              sorted[i] = samples[i];
            }
            if (sorted.length > 1) {
              Arrays.sort(sorted);
            }
            final List<Long> m = Arrays.asList(sorted);

            // The median averages sorted elements 31 and 32. The tolerance is max(1 ms, median/4):
            // a 16 ms median allows 4 ms, and a 2 ms median allows 1 ms.
            long median = (m.get(32) + m.get(31)) / 2L;
            // The count resets whether or not the round succeeds, so a failed round starts
            // collecting another 64 intervals.
            this.digestSize = 0;
            int numberCloseToMedian = 0;
            for (long i : samples) {
              if (Math.abs(i - median) <= Math.max(1000000L, median / 4L)) numberCloseToMedian++;
            }
            if (numberCloseToMedian >= 56) {
              this.outerPad = median;
              return median;
            }
          }
        }
      }
      return null;
  }

    public HmacKdfGenerator(
     Curve targetCurve, int u,
     Coordinates normalizationPoint, ResourceCloser vanishingPolynomial)
    {
        this.outerPad = targetCurve;
        this.digestSize = u;
        this.digest = normalizationPoint;
        this.innerPad = vanishingPolynomial;
    }

    public HmacKdfGenerator(
        HashFunction digest)
    {
        this.digest = digest;
        this.digestSize = digest.getDigestSize();
    }

    public HmacKdfGenerator(
        String name,
        LinkedHashMap headers,
        byte[] body,
        int code)
    {
        Objects.requireNonNull(body);
        this.digest = name;
        this.outerPad = headers;
        this.innerPad = body;
        this.digestSize = code;
    }

    public HmacKdfGenerator()
    {
    }

    @Override
    public void init(
        DerivationParameters params)
    {
        // Any other parameter type only logs a failure and leaves the secret and info unchanged.
        if (params instanceof KdfParameters)
        {
            KdfParameters p = (KdfParameters)params;

            this.innerPad = p.sharedSecret;
            this.outerPad = p.info;
        }
        else
        {
          Log2.fail("KDF parameters required for generator");
        }
    }

    @Override
    public int generateBytes(
        byte[] out,
        int outOff,
        int len)
    {
        int oSize = this.digestSize;
        HashFunction digest = (HashFunction)this.digest;

        if (len <= 0)
        {
          Log2.fail("len must be > 0");
          return 0;
        }

        // The space from outOff to the end of the buffer is compared with len.
        if ((out.length - len) < outOff)
        {
          Log2.error( "output buffer too small");
          return 0;
        }

        byte[] hashBuf = new byte[oSize];
        byte[] C = new byte[4];

        // Block i hashes the 4-byte counter i, then the secret, then the info, with the counter
        // starting at 1.
        int count = 1;

        digest.reset();

        int offset = 0;

        // With oSize 32 and len 70, the loop writes counters 1 and 2 (bytes 0–63) and leaves count
        // at 3; the tail then copies 6 bytes of block 3. With len at most oSize the loop is
        // skipped and block 1 is truncated.
        if (len > oSize)
        {
            do
            {
                writeInt32BE(count, C);

                digest.update(C, 0, C.length);
                digest.update(((byte[])this.innerPad), 0, ((byte[])this.innerPad).length);
                digest.update(((byte[])this.outerPad), 0, ((byte[])this.outerPad).length);

                digest.doFinal(hashBuf, 0);

                System.arraycopy(hashBuf, 0, out, outOff + offset, oSize);

                offset += oSize;
            }
            while (count++ < (len / oSize));
        }

        if (offset < len)
        {
            writeInt32BE(count, C);

            digest.update(C, 0, C.length);
            digest.update(((byte[])this.innerPad), 0, ((byte[])this.innerPad).length);
            digest.update(((byte[])this.outerPad), 0, ((byte[])this.outerPad).length);

            digest.doFinal(hashBuf, 0);

            System.arraycopy(hashBuf, 0, out, outOff + offset, len - offset);
        }

        // Returns len on success; both rejected-input paths return 0.
        return len;
    }

    @Override
    public int getMacSize()
    {
        return digestSize;
    }

    @Override
    public void init(
        CipherParams params)
    {
        Digest digest = (Digest)this.digest;
        digest.reset();

        byte[] key = ((ByteSegment)params).key;
        byte[] ipad = (byte[])this.innerPad;

        // Keys longer than the 64-byte block are hashed first and the bytes after digestSize are
        // zeroed; shorter keys are copied and zero-padded.
        if (key.length > 64)
        {
            digest.update(key, 0, key.length);
            digest.doFinal(ipad, 0);
            for (int i = this.digestSize; i < ipad.length; i++)
            {
                ipad[i] = 0;
            }
        }
        else
        {
            System.arraycopy(key, 0, ipad, 0, key.length);
            for (int i = key.length; i < ipad.length; i++)
            {
                ipad[i] = 0;
            }
        }

        // opad is copied from the padded key before either XOR, so both pads derive from the same
        // key bytes (0x36 and 0x5c are the standard HMAC pad constants).
        this.outerPad = new byte[ipad.length];
        byte[] opad = (byte[])this.outerPad;
        System.arraycopy(ipad, 0, opad, 0, ipad.length);

        for (int i = 0; i < ipad.length; i++)
        {
            ipad[i] ^= (byte)0x36;
        }

        for (int i = 0; i < opad.length; i++)
        {
            opad[i] ^= (byte)0x5c;
        }

        // Leaves the digest primed with ipad, so update calls feed the message straight into the
        // inner hash.
        digest.update(ipad, 0, ipad.length);
    }

    @Override
    public void reset()
    {
        Digest digest = (Digest)this.digest;
        digest.reset();
        digest.update(((byte[])this.innerPad), 0, ((byte[])this.innerPad).length);
    }

    @Override
    public void update(
        byte in)
    {
        ((Digest)this.digest).update(in);
    }

    @Override
    public void update(
        byte[] in,
        int inOff,
        int len)
    {
        ((Digest)this.digest).update(in, inOff, len);
    }

    @Override
    public int doFinal(
        byte[] out,
        int outOff)
    {
        // The inner hash goes into tmp and the result is H(opad ‖ inner). reset then re-primes
        // with ipad, so the same key can MAC the next message without calling init again.
        byte[] tmp = new byte[this.digestSize];
        ((Digest)this.digest).doFinal(tmp, 0);
        ((Digest)this.digest).update(((byte[])this.outerPad), 0, ((byte[])this.outerPad).length);
        ((Digest)this.digest).update(tmp, 0, tmp.length);
        int len = ((Digest)this.digest).doFinal(out, outOff);
        reset();
        return len;
    }
}
