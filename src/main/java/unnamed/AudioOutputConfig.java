/*
 * Holds one audio output setting: a transport matcher, a codec, and two device sets whose sizes
 * are reported as counts, plus a kind flag chosen by the constructor. The no-argument constructor
 * gives kind 0 with TCP, AAC and empty sets, and the four-argument one gives kind 1 with the
 * supplied values. toString renders the setting as a Chinese label whose prefix depends on kind
 * and which mentions each set only when it has entries.
 */
package unnamed;

import java.util.Set;

public final class AudioOutputConfig {
    /**
     * 0 comes from the no-argument constructor and 1 from the four-argument one; toString picks
     * its label prefix from it.
     */
    public final int kind;
    public final PeerMatcher transport;
    public final AudioCodec codec;
    public final Set aacFallbacks;
    public final Set udpDevices;

    public AudioOutputConfig(PeerMatcher transport, AudioCodec codec, Set aacFallbacks, Set udpDevices) {
        this.kind = 1;
        // These getClass calls throw NullPointerException on any null argument before a field is
        // assigned.
        transport.getClass();
        codec.getClass();
        aacFallbacks.getClass();
        udpDevices.getClass();
        this.transport = transport;
        this.codec = codec;
        // Both sets go through CollectionUtils2.toSet rather than being stored as passed.
        this.aacFallbacks = CollectionUtils2.toSet(aacFallbacks);
        this.udpDevices = CollectionUtils2.toSet(udpDevices);
    }

    public final String toString() {
        int kind = this.kind;
        AudioCodec codec = this.codec;
        PeerMatcher transport = this.transport;
        Set aacFallbacks = this.aacFallbacks;
        // str stays empty unless udpDevices has entries.
        String str = "";
        Set udpDevices = this.udpDevices;
        switch (kind) {
            case 0: {
                String transportLabel = transport.displayName;
                String codecLabel = codec.label;
                // Each count part is left out when its set is empty; for example three fallback
                // devices and no UDP devices add only the fallback count text.
                String fallbackPart = aacFallbacks.isEmpty() ? "" : StringFormat.withCount(aacFallbacks.size(), "，", " 台手机退回 AAC");
                if (!udpDevices.isEmpty()) {
                    str = StringFormat.withCount(udpDevices.size(), "，", " 台手机用 UDP");
                }
                // Both branches build the same text apart from the prefix, ending with the
                // optional count parts and a closing parenthesis.
                return StringFormat.concat("AudioSettings(", transportLabel, ", ", codecLabel, ", 多声道分流") + "关" + fallbackPart + str + ")";
            }
            default: {
                String transportLabel = transport.displayName;
                String codecLabel = codec.label;
                String fallbackPart = aacFallbacks.isEmpty() ? "" : StringFormat.withCount(aacFallbacks.size(), "，", " 台手机退回 AAC");
                if (!udpDevices.isEmpty()) {
                    str = StringFormat.withCount(udpDevices.size(), "，", " 台手机用 UDP");
                }
                return StringFormat.concat("Speaker(", transportLabel, ", ", codecLabel, ", 多声道分流") + "关" + fallbackPart + str + ")";
            }
        }
    }

    public AudioOutputConfig() {
        this.kind = 0;
        this.transport = PeerMatcher.TCP;
        this.codec = AudioCodec.AAC;
        EmptySets set = EmptySets.INSTANCE;
        this.aacFallbacks = CollectionUtils2.toSet(set);
        this.udpDevices = CollectionUtils2.toSet(set);
    }
}
