/*
 * Holds Wi-Fi capability values with boxed fields, so each one can be absent. It also keeps a map
 * of other tags and, when decoding stopped early, the failing byte offset and the raw bytes.
 * toString expands the capability bits into channel codes through decodeChannels and reports every
 * field with Chinese labels.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;

public final class WifiCapability {
  public final Boolean groupOwner;
  public final Boolean member;
  public final Boolean band24G;
  public final Boolean band5G;
  public final Long capabilityBits;
  public final Boolean dualBand;
  public final Integer frequency;
  public final Integer errorOffset;
  public final LinkedHashMap tags;
  public final byte[] rawBytes;

  public WifiCapability(Boolean groupOwner, Boolean member, Boolean band24G, Boolean band5G,
      Long capabilityBits, Boolean dualBand, Integer frequency, LinkedHashMap tags,
      Integer errorOffset, byte[] rawBytes) {
    this.groupOwner = groupOwner;
    this.member = member;
    this.band24G = band24G;
    this.band5G = band5G;
    this.capabilityBits = capabilityBits;
    this.dualBand = dualBand;
    this.frequency = frequency;
    this.errorOffset = errorOffset;
    // Both the tag map and the byte array are copied, so later changes by the caller don't reach
    // this object. A null rawBytes stays null, while a null tags map throws NullPointerException.
    this.tags = new LinkedHashMap<>(tags);
    this.rawBytes = rawBytes != null ? Arrays.copyOf(rawBytes, rawBytes.length) : null;
  }

  /**
   * Bit i of capabilityBits selects the i-th code of ChannelPlan.SUPPORTED_CODES, keeping list
   * order. For example, bits 0b101 pick the first and third codes. Returns null when
   * capabilityBits is null.
   */
  public final LinkedHashSet decodeChannels() {
    Number bits = this.capabilityBits;
    if (bits != null) {
      long longValue = bits.longValue();
      List supportedCodes = ChannelPlan.SUPPORTED_CODES;
      LinkedHashSet set = new LinkedHashSet<>();
      Iterator iterator = ChannelPlan.SUPPORTED_CODES.iterator();
      int index = 0;
      while (iterator.hasNext()) {
        int next = index + 1;
        int intValue = ((Number) iterator.next()).intValue();
        if ((1L << index & longValue) != 0L) {
          set.add(intValue);
        }
        index = next;
      }
      return set;
    }
    return null;
  }

  @Override
  public final String toString() {
    LinkedHashSet set = decodeChannels();
    // The Chinese labels read group owner, group member, 2.4G, 5G, 5G channels, dual band, current
    // frequency and other tags; null fields print as null.
    String text = "WifiCapability(组主=" + groupOwner + ", 组成员=" + member + ", 2.4G=" + band24G + ", 5G="
        + band5G + ", 5G 信道=" + set + ", 双频=" + dualBand + ", 当前频率=" + frequency
        + ", 其他 tag=" + tags;
    Integer offset = this.errorOffset;
    // With an error offset set, the text adds a note that decoding failed from that byte on. The
    // raw bytes follow, formatted by MathUtils.formatBytes, or null when none were kept.
    if (offset != null) {
      int intValue = offset;
      byte[] raw = this.rawBytes;
      return text + "，第 " + intValue + " 字节起解不了，原文 "
          + (raw != null ? MathUtils.formatBytes(false, raw) : null) + ")";
    }
    return text.concat(")");
  }
}
