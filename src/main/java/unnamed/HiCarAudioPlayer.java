/*
 * Plays a stream of HiCar audio chunks through an AudioTrack. PCM chunks go straight to
 * writeToTrack. Any other codec is treated as AAC in ADTS framing, decoded by a MediaCodec set up
 * from the first ADTS header, with output routed through drainOutput into writeToTrack. The track
 * is built lazily from sampleRate and channelCount, so a decoder format change only drops it and
 * the next write rebuilds it. close releases both, and a later feed recreates them.
 */
package unnamed;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.nio.ByteBuffer;

public final class HiCarAudioPlayer implements Closeable {

    public final AudioFormat2 config;
    /**
     * Reused for every dequeueOutputBuffer call, so drainOutput finishes with one buffer's info
     * before dequeuing the next.
     */
    public final MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

    /**
     * Both stay null until the first ADTS frame or the first write creates them, and close sets
     * them back to null.
     */
    public MediaCodec decoder;
    public AudioTrack audioTrack;
    /**
     * 建 AudioTrack 用的参数：先用 config 里的值，AAC decoder 输出格式变化时再覆盖成真实参数。
     */
    public int sampleRate;
    public int channelCount;
    public int framesWritten;       // 已写进 AudioTrack 的帧数，喂满 80ms 才起播
    public boolean playbackStarted; // 首次 play() 后置 true，播放日志只打一次
    public boolean finished;        // 置 true 后 feed 不再处理数据

    public HiCarAudioPlayer(AudioFormat2 config) {
        this.config = config;
        this.sampleRate = config.rate;
        this.channelCount = config.channels;
    }

    @Override
    public final void close() {
        if (audioTrack != null) {
            try {
                audioTrack.release();
            } catch (Throwable ignored) {
            }
        }
        audioTrack = null;
        framesWritten = 0;
        if (decoder != null) {
            try {
                decoder.release();
            } catch (Throwable ignored) {
            }
        }
        decoder = null;
    }

    public final void feed(byte[] data) throws IOException {
        if (finished) return;
        if (config.codec != AudioCodec.PCM) {
            if (decoder == null) {
                // ADTS 同步字 0xFFF：由首帧头部拼出 AudioSpecificConfig（对象类型、采样率索引、声道配置）
                if (data.length >= 7 && (data[0] & 0xff) == 0xff && (data[1] & 0xf6) == 0xf0) {
                    // Mask 0xf6 checks the remaining sync bits and a zero layer, ignoring the MPEG
                    // version and protection bits. csd-0 is a two-byte AudioSpecificConfig: 5 bits
                    // object type, 4 bits frequency index, 4 bits channel configuration, then 3
                    // zero bits. Example: profile 1, index 4 and channels 2 give 2<<11 | 4<<7 |
                    // 2<<3 = 0x1210. The format itself keeps the configured rate and channels.
                    MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, sampleRate, channelCount);
                    format.setInteger(MediaFormat.KEY_IS_ADTS, 1);
                    // ADTS stores the object type minus one, hence the + 1.
                    int aot = ((data[2] >>> 6) & 0x3) + 1;
                    int freqIndex = (data[2] >>> 2) & 0xf;
                    int chanCfg = ((data[2] & 0x01) << 2) | ((data[3] >>> 6) & 0x03);
                    int asc = (aot << 11) | (freqIndex << 7) | (chanCfg << 3);
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(new byte[]{(byte) (asc >>> 8), (byte) asc}));
                    MediaCodec codec = MediaCodec.createDecoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
                    decoder = codec;
                    codec.configure(format, null, null, 0);
                    codec.start();
                }
                // Without a decoder, a chunk that is not an ADTS frame is dropped.
                if (decoder == null) return;
            }
            // Draining first frees output buffers so the decoder can take input; draining again
            // afterwards pushes out what this chunk produced.
            drainOutput(decoder);
            // A timeout of 0 only polls; when no input buffer is free the chunk is dropped instead
            // of waiting.
            int idx = decoder.dequeueInputBuffer(0L);
            if (idx >= 0) {
                ByteBuffer inputBuffer = decoder.getInputBuffer(idx);
                if (inputBuffer == null) { Logger2.warn("Required value was null."); return; }
                inputBuffer.clear();
                int len;
                if (data.length > inputBuffer.remaining()) {
                    len = 0; // 放不下就送空包，免得 put 抛异常
                } else {
                    len = data.length;
                }
                if (len > 0) inputBuffer.put(data);
                // Presentation time is the monotonic clock converted from nanoseconds to
                // microseconds.
                decoder.queueInputBuffer(idx, 0, len, System.nanoTime() / 1000L, 0);
            }
            drainOutput(decoder);
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(data);
        writeToTrack(buf);
    }

    /**
     * Loops until dequeueOutputBuffer returns a negative code other than -3 (output buffers
     * changed, skipped) and -2 (format changed, handled below). Try-again-later, -1, ends the
     * loop.
     */
    public final void drainOutput(MediaCodec codec) {
        while (true) {
            MediaCodec.BufferInfo out = bufferInfo;
            int idx = codec.dequeueOutputBuffer(out, 0L);
            if (idx != -3) {
                if (idx != -2) {
                    if (idx < 0) return;
                    try {
                        // Empty and codec-config buffers carry no PCM. The finally block returns
                        // the buffer to the codec even if writeToTrack throws.
                        if (out.size != 0 && (out.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                            ByteBuffer outputData = codec.getOutputBuffer(idx);
                            if (outputData == null) throw new IllegalStateException("Required value was null.");
                            outputData.limit(out.offset + out.size);
                            outputData.position(out.offset);
                            writeToTrack(outputData);
                        }
                    } finally {
                        codec.releaseOutputBuffer(idx, false);
                    }
                } else {
                    // 输出格式变了：按解码器给出的真实参数重建 AudioTrack
                    MediaFormat outFormat = codec.getOutputFormat();
                    int rate = outFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels = outFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    // The track is dropped only when the rate or channel count actually changes.
                    // The next writeToTrack builds it from the new values, and the reset
                    // framesWritten restarts the 80 ms pre-roll.
                    if (rate != sampleRate || channels != channelCount) {
                        if (audioTrack != null) {
                            try {
                                audioTrack.release();
                            } catch (Throwable ignored) {
                            }
                        }
                        audioTrack = null;
                        framesWritten = 0;
                        sampleRate = rate;
                        channelCount = channels;
                    }
                }
            }
        }
    }

    /**
     * Writes whole 16-bit PCM frames from the buffer's position, creating the track first if none
     * exists. A channel count other than 1 or 2 throws. A rate for which getMinBufferSize returns
     * 0 or less drops the chunk with a warning.
     */
    public final void writeToTrack(ByteBuffer buffer) {
        AudioTrack track = audioTrack;
        if (track == null) {
            int channelPos;
            int cc = channelCount;
            if (cc == 1) {
                channelPos = AudioFormat.CHANNEL_OUT_MONO;
            } else if (cc == 2) {
                channelPos = AudioFormat.CHANNEL_OUT_STEREO;
            } else throw new IllegalStateException(("Unsupported HiCar audio channel count: " + cc).toString());
            int minBuffer = AudioTrack.getMinBufferSize(sampleRate, channelPos, AudioFormat.ENCODING_PCM_16BIT);
            int rate = sampleRate;
            if (minBuffer <= 0) {
                Log.w("HicarSpeaker", Strings.format(rate, "Unsupported HiCar audio sample rate: ", " Hz"));
                return;
            }
            // Example: 48000 Hz stereo gives 48000*120/1000 = 5760 frames times 2 channels times 2
            // bytes = 23040 bytes, unless the minimum is larger.
            int bufferSize = Math.max(minBuffer, (((rate * 120) / 1000) * channelCount) * 2); // 120ms
            AudioAttributes streamAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .build();
            AudioFormat streamFormat = new AudioFormat.Builder()
                    .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                    .setSampleRate(sampleRate)
                    .setChannelMask(channelPos)
                    .build();
            if (Build.VERSION.SDK_INT >= 26) {
                track = PlatformApi.withPerformanceMode(
                        SystemServices.setTransferModeStream(
                                SystemServices.newAudioTrackBuilder()
                                        .setAudioAttributes(streamAttributes)
                                        .setAudioFormat(streamFormat)
                                        .setBufferSizeInBytes(bufferSize)))
                        .build();
            } else {
                track = new AudioTrack(streamAttributes, streamFormat, bufferSize, AudioTrack.MODE_STREAM, 0);
            }
            try {
                // A track that failed to initialize is released before the exception propagates;
                // audioTrack stays null, so the next write tries again.
                if (track.getState() != AudioTrack.STATE_INITIALIZED) {
                    throw new IllegalStateException("AudioTrack initialization failed");
                }
            } catch (RuntimeException e) {
                track.release();
                throw e;
            }
            audioTrack = track;
        }
        // channels here is bytes per frame. writable rounds down to whole frames, so 1001 bytes of
        // stereo gives 1000, and the trailing partial frame stays in the buffer.
        int channels = channelCount * 2;
        int writable = (buffer.remaining() / channels) * channels;
        int limit = buffer.position() + writable;
        while (buffer.position() < limit) {
            int mode;
            // Before play, writes are non-blocking, so a full buffer returns 0 instead of waiting;
            // once the track plays, writes block until the data fits.
            if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING) {
                mode = AudioTrack.WRITE_NON_BLOCKING;
            } else {
                mode = AudioTrack.WRITE_BLOCKING;
            }
            int want = limit - buffer.position();
            int written = track.write(buffer, want, mode);
            // A negative result is an AudioTrack error code: it is logged and the rest of the
            // chunk is dropped. A blocking write of 0 also ends the loop and drops the rest.
            if (written < 0) {
                Log.w("HicarSpeaker", Strings.format(written, "AudioTrack write failed (", ")"));
                return;
            } else if (mode == AudioTrack.WRITE_BLOCKING && written == 0) {
                return;
            } else if (mode == AudioTrack.WRITE_NON_BLOCKING) {
                framesWritten += written / channels;
                // 攒满 80ms 或缓冲区写不进了才起播
                if (written == 0 || framesWritten >= (sampleRate * 80) / 1000) {
                    track.play();
                    if (!playbackStarted) {
                        playbackStarted = true;
                        AudioCodec codec = config.codec;
                        int playRate = sampleRate;
                        int playChannels = channelCount;
                        Log.i("HicarSpeaker", "HiCar audio playing: " + codec + ", " + playRate + "Hz, " + playChannels + "ch");
                    }
                }
            }
        }
    }
}
