package unnamed;

import org.bouncycastle.asn1.x509.Time;

import java.util.Date;

/** A certificate validity time: UTCTime up to 2049, GeneralizedTime after. */
public final class CertTime extends EncodedValue {
    public CertTime(Date time) {
        super(new Time(time));
    }
}
