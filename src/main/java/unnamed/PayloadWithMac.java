/*
 * Holds a body and a 32-byte trailing MAC, built either from one packed array or from two separate
 * arrays.
 */
package unnamed;

public final class PayloadWithMac extends EncodableHolder {

      public final byte[] body;

      public final byte[] mac;

      /**
       * Example: a 100-byte input gives a 68-byte body and a MAC from bytes 68 to 99; input
       * shorter than 32 bytes gives a negative range.
       */
      public PayloadWithMac(KyberParameters params, byte[] value) {

            super(params, false);

            // The last 32 bytes are split off into mac
            this.body = CloseUtils.copyOfRange(0, value.length - 32, value);
            this.mac = CloseUtils.copyOfRange(value.length - 32, value.length, value);

      }

      public PayloadWithMac(KyberParameters params, byte[] body, byte[] mac) {

            super(params, false);

            
            this.body = CloseUtils.copyOf(body);
            this.mac = CloseUtils.copyOf(mac);

      }
 
}
