/*
 * Delivers one audio chunk to the player for its key in the sink's pendingFrames map. It drops the
 * chunk if the sink is closed, replaces a player whose config differs from the chunk's format, and
 * refuses new keys once 8 players exist. When asked, it swaps the bytes of each sample in place,
 * then creates the player if needed and feeds it. A playback failure marks the player finished and
 * closes it, but leaves it in the map.
 */
package unnamed;

import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;

public final class AudioWriteTask implements Runnable {
    public final byte[] audioData;
    public final SpeakerKey key;
    public final AudioFormat2 owner;
    public final boolean reverse;
    public final SpeakerSink speaker;

    public AudioWriteTask(SpeakerSink speakerSink, SpeakerKey speakerKey, AudioFormat2 speakerOwner, byte[] data, boolean swap) {
        this.speaker = speakerSink;
        this.key = speakerKey;
        this.owner = speakerOwner;
        this.audioData = data;
        this.reverse = swap;
    }

    @Override
    public final void run() {
        SpeakerSink speakerSink = this.speaker;
        LinkedHashMap players = speakerSink.pendingFrames;
        // The pending count is decremented before the closed check, so chunks that are thrown away
        // still leave the count.
        speakerSink.pendingCount.decrementAndGet();
        if (speakerSink.closed.get()) {
            return;
        }
        SpeakerKey speakerKey = this.key;
        HiCarAudioPlayer hiCarAudioPlayer = (HiCarAudioPlayer) players.get(speakerKey);
        AudioFormat2 speakerOwner = this.owner;
        // A format change closes and removes the old player; a new one is created further down
        // with the chunk's format.
        if (hiCarAudioPlayer != null && !hiCarAudioPlayer.config.equals(speakerOwner)) {
            HiCarAudioPlayer removed = (HiCarAudioPlayer) players.remove(speakerKey);
            if (removed != null) {
                removed.close();
            }
        }
        // The cap of 8 applies only to new keys; a key that already has a player keeps playing.
        if (!players.containsKey(speakerKey) && players.size() >= 8) {
            return;
        }
        byte[] data = this.audioData;
        if (this.reverse) {
            // Swap the bytes of each 16-bit sample.
            SteppedRange progression = MathUtils.stepBy(MathUtils.rangeOf(0, data.length - 1), 2);
            int index = progression.first;
            int last = progression.last;
            int step = progression.step;
            // For 6 bytes the range 0..5 with step 2 visits 0, 2 and 4, swapping the pairs (0,1),
            // (2,3) and (4,5). An empty array gives an empty range, and the guard skips the loop.
            if ((step > 0 && index <= last) || (step < 0 && last <= index)) {
                while (true) {
                    byte b = data[index];
                    data[index] = data[index + 1];
                    data[index + 1] = b;
                    if (index == last) {
                        break;
                    } else {
                        index += step;
                    }
                }
            }
        }
        Object existing = players.get(speakerKey);
        if (existing == null) {
            existing = new HiCarAudioPlayer(speakerOwner);
            players.put(speakerKey, existing);
        }
        HiCarAudioPlayer player = (HiCarAudioPlayer) existing;
        try {
            player.feed(data);
        } catch (RuntimeException e) {
            Log.w("HicarSpeaker", "HiCar audio playback failed", e);
            // The failed player stays in the map marked finished, so the next chunk for this key
            // does not create a fresh player.
            player.finished = true;
            player.close();
        } catch (IOException e) {
            Log.w("HicarSpeaker", "HiCar audio playback failed", e);
            player.finished = true;
            player.close();
        }
    }
}
