/*
 * Holds a DNS address record and serialises its address as 16 bytes of record data. It can also
 * turn itself into a DnsMessage that carries the record's attributes and its address.
 */
package unnamed;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.Collections;

public final class Ipv6Record extends NetAddress {

   public Ipv6Record(String name, RecordType type, Flags flags, boolean continuation, int ttl, byte[] rawAddress) {
      super(name, type, flags, continuation, ttl, rawAddress);
   }

   public Ipv6Record(String name, RecordType type, boolean continuation, int ttl, InetAddress address) {
      super(name, type, continuation, ttl, address);
   }

   @Override
   public final DnsMessage toDnsMessage(boolean truncated) {
      // The message gets a read-only view of this record's attributes, so it cannot change them.
      DnsMessage msg = new DnsMessage(Collections.unmodifiableMap(this.attributes), 0, 0, 0, truncated, (byte[])null);
      // Casts the address to Inet6Address.
      msg.addresses.add((Inet6Address)this.address);
      return msg;
   }

   @Override
   public final void writeRdata(DnsWriter writer) {
      InetAddress addr = this.address;
      // With no address set, no record data is written at all.
      if(addr != null) {
         byte[] raw = addr.getAddress();
         if(addr instanceof Inet4Address) {
            // place the IPv4 bytes at the end of a 16-byte buffer
            byte[] padded = new byte[16];
            for (int i = 0; i < 16; ++i) {
               if (i >= 12) {
                  padded[i] = raw[i - 12];
               } else {
                  padded[i] = (byte) (i >= 10 ? 0xff : 0);
               }
            }
            raw = padded;
         }
         writer.writeBytes(raw.length, raw);
      }
   }
}
