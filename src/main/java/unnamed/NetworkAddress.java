/*
 * Holds a name, an optional address, an optional IPv6 address and a scope id, with value equality.
 * Two entries are equal when name and scope id match and each address is either null on both sides
 * or equal.
 */
package unnamed;

import java.net.Inet6Address;
import java.net.InetAddress;

public final class NetworkAddress {
    public final java.lang.String name;
    public final InetAddress address;
    public final Inet6Address ipv6Address;
    public final int scopeId;

    public NetworkAddress(String name, InetAddress address, Inet6Address ipv6, int scopeId) {
        this.name = name;
        this.address = address;
        this.ipv6Address = ipv6;
        this.scopeId = scopeId;
    }

    public boolean equals(Object obj) {
        if (obj instanceof NetworkAddress) {

            NetworkAddress other = (NetworkAddress) obj;
            if (!other.name.equals(this.name) || other.scopeId != this.scopeId) {
                return false;
            }

            InetAddress ia4 = other.address;
            InetAddress ia4b = this.address;
            // If exactly one side is null the entries are unequal, and if both are null that
            // address counts as a match.
            if (!(ia4 != null && ia4b == null || ia4 == null && ia4b != null)) {

                if (ia4 != null && !ia4.equals(ia4b)) {
                    return false;
                }

                Inet6Address ia6 = other.ipv6Address;
                Inet6Address ia6b = this.ipv6Address;
                if (!(ia6 != null && ia6b == null || ia6 == null && ia6b != null)) {
                    if (ia6 != null && !ia6.equals(ia6b)) {
                        return false;
                    }

                    return true;
                }
            }
        }

        return false;
    }

    public int hashCode() {
        // Hashing only the name stays consistent with equals, because equal entries always share a
        // name. Entries that differ only in their addresses share a hash.
        return this.name.hashCode();
    }

    public String toString() {
        // A null address prints as "null".
        return "[" + this.name + " - " + this.address + " - " + this.ipv6Address + "]";
    }
}
