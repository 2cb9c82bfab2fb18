/*
 * A mutable record of what is known about one peer host: addresses, MAC, certificate, ports, state
 * codes and identity strings. toString renders it as labelled lines, turning the state and
 * pairState codes into names, and merge folds a newer report into this one.
 */
package unnamed;

import java.security.cert.X509Certificate;

public final class PeerInfo {
   public Address activeAddress;
   public String macAddress;
   public X509Certificate certificate;
   public int httpsPort;
   public boolean httpsEnabled;
   public Address localAddress;
   public Address ipv6Address;
   public Address remoteAddress;
   public Address manualAddress;
   public int remotePort;
   /**
    * state starts at 3, which toString shows as UNKNOWN, while pairState starts at 0, which has no
    * name and prints as null.
    */
   public int state = 3;
   public String name;
   public int pairState;
   public int runningGameId;
   public String serverVersion;
   public String uuid;

   public final String toString() {
      StringBuilder builder = new StringBuilder();
      builder.append("Name: ");
      builder.append((Object)this.name);
      builder.append("\nState: ");
      String label;
      // Codes outside 1..3 print as the literal text null.
      switch(this.state) {
      case 1:
         label = "ONLINE";
         break;
      case 2:
         label = "OFFLINE";
         break;
      case 3:
         label = "UNKNOWN";
         break;
      default:
         label = "null";
      }

      builder.append(label);
      builder.append("\nActive Address: ");
      builder.append((Object)this.activeAddress);
      builder.append("\nUUID: ");
      builder.append(this.uuid);
      builder.append("\nLocal Address: ");
      builder.append((Object)this.localAddress);
      builder.append("\nRemote Address: ");
      builder.append((Object)this.remoteAddress);
      builder.append("\nIPv6 Address: ");
      builder.append((Object)this.ipv6Address);
      builder.append("\nManual Address: ");
      builder.append((Object)this.manualAddress);
      builder.append("\nMAC Address: ");
      builder.append(this.macAddress);
      builder.append("\nPair State: ");
      switch(this.pairState) {
      case 1:
         label = "NOT_PAIRED";
         break;
      case 2:
         label = "PAIRED";
         break;
      case 3:
         label = "PIN_WRONG";
         break;
      case 4:
         label = "FAILED";
         break;
      case 5:
         label = "ALREADY_IN_PROGRESS";
         break;
      default:
         label = "null";
      }

      builder.append(label);
      builder.append("\nRunning Game ID: ");
      builder.append(this.runningGameId);
      builder.append("\nHTTPS Port: ");
      builder.append(this.httpsPort);
      builder.append("\n");
      return builder.toString();
   }

   public final void merge(PeerInfo other) {
      // State, name and uuid are always taken over, even when the other report's values are null.
      this.state = other.state;
      this.name = other.name;
      this.uuid = other.uuid;
      if (other.activeAddress != null) {
         this.activeAddress = other.activeAddress;
      }

      // loopback addresses are never taken over as local address
      if (other.localAddress != null && !other.localAddress.address.startsWith("127.")) {
         this.localAddress = other.localAddress;
      }

      if (other.remoteAddress != null) {
         this.remoteAddress = other.remoteAddress;
      } else if (this.remoteAddress != null && other.remotePort != 0) {
         Address remote = this.remoteAddress;
         remote.port = other.remotePort;
      }

      if (other.manualAddress != null) {
         this.manualAddress = other.manualAddress;
      }

      if (other.ipv6Address != null) {
         this.ipv6Address = other.ipv6Address;
      }

      // An all-zero MAC counts as no MAC and does not replace a known one.
      if (other.macAddress != null && !other.macAddress.equals("00:00:00:00:00:00")) {
         this.macAddress = other.macAddress;
      }

      if (other.certificate != null) {
         this.certificate = other.certificate;
      }

      // The scalar fields and serverVersion are copied unconditionally, so a 0 port or null
      // version from the other report overwrites the current value.
      this.remotePort = other.remotePort;
      this.httpsPort = other.httpsPort;
      this.pairState = other.pairState;
      this.runningGameId = other.runningGameId;
      this.httpsEnabled = other.httpsEnabled;
      this.serverVersion = other.serverVersion;
   }
}
