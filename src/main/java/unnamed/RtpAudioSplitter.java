/*
 * Bytes from one connection arrive through feed and collect in a shared ByteQueue. While
 * detecting, splitFrames runs every candidate track (each FrameParser tried with and without
 * decrypting the frame body) over the buffered bytes without consuming them, and hands the first
 * track that isExhausted reports done to lockTrack. lockTrack sniffs the collected payloads for
 * AAC or PCM and for a second encryption layer, reports the result, then calls processStreaming,
 * which consumes frames one by one and submits a reused AudioPacket per route. Detection failure
 * or lost sync sets RAW and empties the buffer, and finish closes out the connection.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/// 拆包器：从一条连接的字节流里识别分帧方式，拆出 RTP 音频包交给会话，必要时给载荷再解一层密。
///
/// - 识别（[state] = DETECTING）：每种分帧方式各按"先解密"和"不解密"试一遍，第一个通过检查的就锁定；
/// - 拆包（[state] = STREAMING）：逐帧解出 RTP，按载荷判断 AAC／PCM，去掉 12 字节头或包尾路号后按路下发；
/// - 识别不出来或中途失步（[state] = RAW）：之后不再拆包。
public final class RtpAudioSplitter {
    /**
     * Capacity passed to the ByteQueue constructor; detection gives up separately once 262144
     * bytes are buffered.
     */
    private static final int MAX_PENDING = 16384;
    /**
     * Only the first 32 bytes of the connection are kept in header, for the fallback event and the
     * FrameInfo report.
     */
    private static final int HEADER_CAPTURE_SIZE = 32;
    public final Cipher2 cipher;

    public final StreamUnpacker session;
    /**
     * Supplies the configured codec (stateWords) and the channel count (position) used for the PCM
     * frame-size check and the byte-order detector.
     */
    public final WordBasedMac config;

    /**
     * Unconsumed connection bytes; candidates in detection read it through their own offsets, and
     * only processStreaming consumes from it.
     */
    public final ByteQueue buffer;
    /**
     * Running total of fed bytes; finish skips the last detection pass when it is still 0.
     */
    public long totalBytes;
    public DetectState state;
    /**
     * How many of the 32 header bytes are filled so far, from 0 to 32.
     */
    public int headerLength;
    /**
     * Two CandidateTracks per FrameParser with the decrypting one added first, so for one parser
     * the decrypting variant wins when both would finish in the same pass.
     */
    public final ArrayList candidateTracks;
    /**
     * Locked track; null until lockTrack runs, and processStreaming does nothing while it is null.
     */
    public CandidateTrack currentTrack;
    /**
     * True when each payload after the RTP header starts with a 16-byte IV and the rest needs a
     * second decryption; set only by lockTrack.
     */
    public boolean encrypted;
    /**
     * Leading frames in streaming that failed RTP parsing and were forgiven because the locked
     * track had skipped as many during detection.
     */
    public int decryptFailCount;
    public int diagnosticCount;
    /**
     * Cleared by lockTrack only when the payload matched neither format and the configured codec
     * is PCM; it travels with each packet as AudioPacket.flag.
     */
    public boolean audioLooksLikeSignal;
    /**
     * Starts as the configured codec from config.stateWords; lockTrack replaces it with what the
     * payloads look like.
     */
    public AudioCodec payloadType;
    public final byte[] header;

    /**
     * Delivered packets; while this and silentPacketCount are both 0, leading parse failures may
     * still be forgiven.
     */
    public long packetCount;
    public long skippedCount;
    public long silentPacketCount;
    public long seqJumpCount;
    /**
     * Reused parser whose fields describe the last frame passed to tryDecryptRtp, so its values
     * must be read before the next call.
     */
    public final RtpPacketParser rtpHeader;
    /**
     * Scratch IV, overwritten by every decryption.
     */
    public final byte[] iv;
    /**
     * Scratch arrays that grow from 8192 by doubling and never shrink; decryptBuffer holds
     * decrypted frame bodies, decryptOutput decrypted payloads, so the two layers never write into
     * the same array.
     */
    public byte[] decryptBuffer;
    public byte[] decryptOutput;
    /**
     * One packet object refilled for every delivered frame.
     */
    public final AudioPacket audioPacket;
    public final ByteOrderDetector byteOrderDetector;
    /**
     * Route number to ChannelStats, at most 16 entries; routes beyond that are only counted in
     * droppedRoutes.
     */
    public final LinkedHashMap routes;
    public long droppedRoutes;
    public String statusText;
    /**
     * Once-only flags for the PCM trailing-bytes and misaligned-frame warnings.
     */
    public boolean warnedTrailingBytes;
    public boolean warnedMisaligned;
    public long tailRouteCount;
    /**
     * Counts of packets whose PCM or AAC 12-byte header matched and of PCM packets that did not;
     * the first match of each kind adds to statusText and logs once.
     */
    public long pcmPaddedCount;
    public long aacHeaderCount;
    public long unmatchedPcmHeaderCount;
    public boolean warnedRouteMismatch;

    /**
     * Starts in DETECTING with an empty buffer and builds the candidate list; nothing is parsed
     * until feed.
     */
    public RtpAudioSplitter(Cipher2 cipher2, WordBasedMac wordBasedMac, StreamUnpacker streamUnpacker) {
        cipher = cipher2;
        config = wordBasedMac;
        session = streamUnpacker;
        buffer = new ByteQueue(MAX_PENDING);
        state = DetectState.DETECTING;
        candidateTracks = new ArrayList();
        audioLooksLikeSignal = true;
        AudioCodec audioCodec = (AudioCodec) wordBasedMac.stateWords;
        payloadType = audioCodec;
        header = new byte[HEADER_CAPTURE_SIZE];
        RtpPacketParser rtpPacketParser = new RtpPacketParser();
        // An empty array gives the parser a non-null buffer before any frame is parsed.
        rtpPacketParser.buffer = new byte[0];
        rtpHeader = rtpPacketParser;
        iv = new byte[16];
        decryptBuffer = new byte[8192];
        decryptOutput = new byte[8192];
        audioPacket = new AudioPacket(wordBasedMac);
        byteOrderDetector = new ByteOrderDetector(wordBasedMac.position);
        routes = new LinkedHashMap();
        statusText = "没有收到数据";
        ArrayIterator2 arrayIterator2 = new ArrayIterator2(0, FrameParser.parsers);
        while (arrayIterator2.hasNext()) {
            FrameParser frameParser = (FrameParser) arrayIterator2.next();
            candidateTracks.add(new CandidateTrack(this, frameParser, true));
            candidateTracks.add(new CandidateTrack(this, frameParser, false));
        }
    }

    /**
     * True when strictly more than half of the elements make transform return true: 3 of 5 gives 6
     * > 5 and passes, 2 of 4 gives 4 > 4 and fails, and an empty list always fails.
     */
    public static final boolean isMajority(ArrayList arrayList, Transform transform) {
        int times;
        if (arrayList.isEmpty()) {
            times = 0;
        } else {
            times = 0;
            for (Object next : arrayList) {
                // The overflow check can only fire after more than Integer.MAX_VALUE matches.
                if (((Boolean) transform.apply(next)).booleanValue() && ++times < 0) {
                    throw new ArithmeticException("Count overflow has happened.");
                }
            }
        }
        return times * 2 > arrayList.size();
    }

    /// 前 16 字节是 IV，其后是密文；太短时返回 null。
    public final byte[] decryptPayload(byte[] bArr) {
        // A 16-byte payload has no ciphertext, so it also returns null; a 40-byte payload yields
        // 24 bytes. The IV passes through the shared iv field and overwrites it.
        if (bArr.length <= 16) {
            return null;
        }
        System.arraycopy(bArr, 0, iv, 0, 16);
        int length = bArr.length - 16;
        byte[] bArr3 = new byte[length];
        byte[] bArr2 = iv;
        cipher.decrypt(bArr2, bArr, 16, length, bArr3);
        return bArr3;
    }

    /**
     * Advances each candidate as far as the buffered bytes allow and locks the first one that
     * isExhausted reports done; z marks the final call from finish, where a viable track with two
     * or more frames on its route is accepted instead. Candidate state (offset, counts, routes)
     * persists between calls, so each call resumes where the last one stopped rather than
     * rescanning.
     */
    public final void splitFrames(boolean z) {
        boolean z2;
        ByteQueue byteQueue = buffer;
        // Measured before scanning: with 262144 bytes buffered and still no lock, this call ends
        // in fallback.
        if (byteQueue.available() >= 262144) {
            z2 = true;
        } else {
            z2 = false;
        }
        ArrayList arrayList = candidateTracks;
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            CandidateTrack candidateTrack = (CandidateTrack) it.next();
            FrameParser frameParser = candidateTrack.parser;
            ArrayList arrayList2 = candidateTrack.routes;
            ArrayList arrayList3 = candidateTrack.frames;
            RtpAudioSplitter splitter = candidateTrack.owner;
            // A candidate stops at its first failure for good, and later calls skip it.
            while (candidateTrack.failure == null && !candidateTrack.isExhausted()) {
                ByteQueue byteQueue2 = splitter.buffer;
                RtpPacketParser rtpPacketParser = splitter.rtpHeader;
                // Absolute start of the candidate's next frame; offset is relative to the buffer's
                // read position, which detection never moves.
                int fs = byteQueue2.pos + candidateTrack.offset;
                int size = candidateTrack.skipCount + candidateTrack.matchedCount;
                // 1-based number of the frame under test, counting skipped, RTCP and RTP frames so
                // far; used only in failure text.
                int frameSize = size + arrayList3.size() + 1;
                // findFrame returns the body length, -1 when more bytes are needed and -2 when the
                // bytes cannot be a frame header.
                int findFrame = frameParser.findFrame(fs, byteQueue2.limit, byteQueue2.data);
                if (findFrame == -1) {
                    break;
                }
                if (findFrame == -2) {
                    candidateTrack.failure = StringFormat.format(frameSize, "第 ", " 帧的帧头不对");
                    break;
                }
                int read = frameParser.headerSize + findFrame;
                // A frame whose body is not fully buffered is retried on the next call, since
                // offset has not moved.
                if (byteQueue2.limit - fs < read) {
                    break;
                }
                // Body offset relative to pos; FrameSpans store this form so lockTrack can re-read
                // the frames from the same buffer.
                int transform = candidateTrack.offset + frameParser.headerSize;
                if (!splitter.tryDecryptRtp(byteQueue2.data, byteQueue2.pos + transform, findFrame, candidateTrack.decrypting)) {
                    // 开头最多跳过两帧解不出 RTP 的
                    if (arrayList3.isEmpty() && candidateTrack.skipCount < 2) {
                        // Skips are allowed only before any RTP frame is recorded;
                        // processStreaming later forgives the same number of leading failures.
                        candidateTrack.skipCount++;
                        candidateTrack.offset += read;
                        continue;
                    }
                    candidateTrack.failure = StringFormat.format(frameSize, "第 ", " 帧不是 RTP");
                    break;
                }
                // RTCP frames count as matched but are not stored, so they add progress without
                // joining any route.
                if (rtpPacketParser.isRtcp) {
                    candidateTrack.matchedCount++;
                    candidateTrack.offset += read;
                } else {
                    Object obj = null;
                    for (Object next : arrayList2) {
                        // TimedBuffer.timestamp holds the SSRC, capacity the payload type and
                        // count the last sequence number, as the constructor call below fills
                        // them.
                        if (((TimedBuffer) next).timestamp == rtpPacketParser.ssrc) {
                            obj = next;
                            break;
                        }
                    }
                    TimedBuffer timedBuffer2 = (TimedBuffer) obj;
                    // A fifth distinct SSRC fails the candidate.
                    if (timedBuffer2 == null && arrayList2.size() >= 4) {
                        candidateTrack.failure = StringFormat.format(frameSize, "第 ", " 帧又是新的一路（超过 4 路）");
                        break;
                    }
                    if (timedBuffer2 != null) {
                        if (rtpPacketParser.payloadType != timedBuffer2.capacity) {
                            candidateTrack.failure = StringFormat.format(frameSize, "第 ", " 帧的 RTP 头和同一路的前一包对不上");
                            break;
                        }
                        int i3 = timedBuffer2.count;
                        int i4 = rtpPacketParser.sequenceNumber;
                        // The sequence must be the previous plus one modulo 65536, so 65535 → 0
                        // passes; a jump to 0 is also tolerated when the previous number was at
                        // least 64999, while 100 → 102 fails.
                        if (i4 != ((i3 + 1) & 0xffff) && (i4 != 0 || i3 < 64999)) {
                            candidateTrack.failure = StringFormat.format(frameSize, "第 ", " 帧的 RTP 头和同一路的前一包对不上");
                            break;
                        }
                        timedBuffer2.count = i4;
                        timedBuffer2.items.add(new FrameSpan(Integer.valueOf(transform), Integer.valueOf(findFrame)));
                    } else {
                        TimedBuffer timedBuffer3 = new TimedBuffer(rtpPacketParser.ssrc, rtpPacketParser.payloadType, rtpPacketParser.sequenceNumber);
                        timedBuffer3.items.add(new FrameSpan(Integer.valueOf(transform), Integer.valueOf(findFrame)));
                        arrayList2.add(timedBuffer3);
                    }
                    // frames collects RTP frames from all routes; its size feeds the frame number
                    // above.
                    arrayList3.add(new FrameSpan(Integer.valueOf(transform), Integer.valueOf(findFrame)));
                    candidateTrack.offset += read;
                }
            }
            // The first exhausted candidate in list order wins, and later candidates are not
            // advanced in this call.
            if (candidateTrack.isExhausted()) {
                lockTrack(candidateTrack);
                return;
            }
        }
        // On the final call a candidate without failure is enough if its chosen route has at least
        // two frames.
        if (z) {
            Object obj2 = null;
            for (Object next : arrayList) {
                CandidateTrack candidateTrack2 = (CandidateTrack) next;
                if (candidateTrack2.failure == null && candidateTrack2.route().items.size() >= 2) {
                    obj2 = next;
                    break;
                }
            }
            CandidateTrack candidateTrack3 = (CandidateTrack) obj2;
            if (candidateTrack3 != null) {
                lockTrack(candidateTrack3);
                return;
            }
        }
        Object obj3 = null;
        for (Object next2 : arrayList) {
            if (((CandidateTrack) next2).failure == null) {
                obj3 = next2;
                break;
            }
        }
        // Fallback is final: every candidate failed, or 262144 bytes went by without a lock, or
        // the connection ended; otherwise detection waits for more bytes.
        if (obj3 == null) {
            fallBackToRaw("每种分帧都对不上（" + CollectionUtils2.join(arrayList, "；", null, null, new ResultConverter(1), 30) + "）");
        } else if (z2) {
            fallBackToRaw("前 " + byteQueue.available() + " 字节里没能识别出分帧");
        } else if (z) {
            fallBackToRaw("连接结束时还没识别出分帧（共 " + byteQueue.available() + " 字节）");
        }
    }

    /**
     * Consumes complete frames from the buffer's read position with the locked parser until bytes
     * run out or state leaves STREAMING. Each frame is parsed as RTP, optionally decrypted again,
     * stripped of a recognized 12-byte header and trailer, given a route and handed to the
     * session; rejected frames are still consumed. lockTrack calls it first, so the frames
     * gathered during detection are delivered from the start of the buffer.
     */
    public final void processStreaming() {
        CandidateTrack candidateTrack = currentTrack;
        if (candidateTrack != null) {
            FrameParser frameParser = candidateTrack.parser;
            while (state == DetectState.STREAMING) {
                ByteQueue byteQueue = buffer;
                int findFrame = frameParser.findFrame(byteQueue.pos, byteQueue.limit, byteQueue.data);
                int headerSize = frameParser.headerSize;
                if (findFrame == -1) {
                    return;
                }
                if (findFrame == -2) {
                    // Sync loss is not recovered: buffered bytes are discarded and the loop ends
                    // because state is no longer STREAMING.
                    state = DetectState.RAW;
                    statusText = ArrayHashUtils.concat(statusText, "，之后失步");
                    byteQueue.pos = 0;
                    byteQueue.limit = 0;
                    logStatus("帧头对不上了（失步），这条连接之后不再拆包，只交原始字节");
                    return;
                }
                int read = headerSize + findFrame;
                // Waits for the whole frame; nothing is consumed until it is complete.
                if (byteQueue.available() < read) {
                    return;
                }
                // Every path out of this block falls through to consume, so a rejected frame is
                // dropped rather than retried.
                handleFrame:
                {
                    if (!tryDecryptRtp(byteQueue.data, byteQueue.pos + headerSize, findFrame, candidateTrack.decrypting)) {
                        // Failures up to the number the track skipped during detection, before any
                        // packet or RTCP frame was seen, are expected and not reported.
                        if (packetCount == 0L && silentPacketCount == 0L && decryptFailCount < candidateTrack.skipCount) {
                            decryptFailCount++;
                        } else {
                            skippedCount++;
                            logDiagnostic("一帧解不出 RTP，跳过（帧体 " + findFrame + " 字节）");
                        }
                        break handleFrame;
                    }
                    RtpPacketParser rtpPacketParser = rtpHeader;
                    // RTCP frames are counted in silentPacketCount and not delivered.
                    if (rtpPacketParser.isRtcp) {
                        silentPacketCount++;
                        break handleFrame;
                    }
                    byte[] bArr = rtpPacketParser.buffer;
                    int min = rtpPacketParser.payloadStart;
                    int i2 = rtpPacketParser.payloadEnd - min;
                    if (encrypted) {
                        // With a 176-byte payload the first 16 bytes become the IV and 160 bytes
                        // are decrypted into decryptOutput, after which data is read from offset 0
                        // of that array.
                        if (i2 <= 16) {
                            skippedCount++;
                            logDiagnostic("载荷只有 " + i2 + " 字节，装不下 IV，跳过");
                            break handleFrame;
                        }
                        System.arraycopy(bArr, min, iv, 0, 16);
                        i2 -= 16;
                        // Grows by doubling from 8192: needing 20000 bytes gives 32768.
                        if (decryptOutput.length < i2) {
                            int i5 = 8192;
                            while (i5 < i2) {
                                i5 <<= 1;
                            }
                            decryptOutput = new byte[i5];
                        }
                        int i3 = min + 16;
                        cipher.decrypt(iv, bArr, i3, i2, decryptOutput);
                        bArr = decryptOutput;
                        min = 0;
                    }
                    // 12 字节头 + 末尾 4 字节小端路号
                    long j = -1L;
                    // Recognized by byte 0 being 0, byte 1 in 1..3, byte 2 equal to 1 and byte 3
                    // nonzero; the trailer is read little-endian, so tail bytes 02 00 00 00 give
                    // route number 2. j stays -1 otherwise, and a read value is never negative
                    // since only four bytes go into the long.
                    if (i2 >= 16 && bArr[min] == 0) {
                        int i6 = bArr[min + 1] & 255;
                        if (1 <= i6 && i6 < 4 && bArr[min + 2] == 1 && bArr[min + 3] != 0) {
                            int tailStart = min + i2 - 4;
                            j = 0L;
                            for (int i7 = 3; i7 >= 0; i7--) {
                                j = (j << 8) | (bArr[tailStart + i7] & 0xffL);
                            }
                        }
                    }
                    AudioCodec audioCodec = AudioCodec.PCM;
                    if (j >= 0L) {
                        long j3 = ++tailRouteCount;
                        // Data length without header and trailer: a 336-byte payload leaves 320.
                        int i8 = i2 - 16;
                        if (j3 == 1L) {
                            statusText = ArrayHashUtils.concat(statusText, "，载荷去掉 12 字节头和 4 字节包尾路号");
                            logStatus(ExceptionText.message("载荷前有 12 字节头（第 2 字节为 1、第 3 字节不为 0）、末尾 4 字节是这一路的路号（小端）：去掉头和包尾再放，按包尾路号分路，SSRC 里的路号不算（序号 ", "，载荷 ", " 字节）", rtpPacketParser.sequenceNumber, i2));
                        }
                        // Only the first three such headers are dumped, and only when the codec is
                        // PCM.
                        if (payloadType == audioCodec && tailRouteCount <= 3L) {
                            logStatus("PCM 头（第 " + (packetCount + 1L) + " 包，序号 " + rtpPacketParser.sequenceNumber + "）：" + MathUtils.hexDump(false, ByteArrayUtil.copyRange(min, min + 12, bArr)));
                        }
                        int readU16 = StringUtils.readU16(min + 10, bArr);
                        // A mismatch between the length declared at bytes 10..11 and the actual
                        // data length is logged once; the actual length is used.
                        if (readU16 != i8 && !warnedRouteMismatch) {
                            warnedRouteMismatch = true;
                            int sequenceNumber = rtpPacketParser.sequenceNumber;
                            logStatus(ExceptionText.buildMessage("带包尾路号的包，头里声明 ", " 字节、实际数据 ", " 字节，按实际的放（序号 ", readU16, i8).append(sequenceNumber).append("）").toString());
                        }
                        min += 12;
                        i2 -= 16;
                    } else {
                        AudioCodec audioCodec2 = payloadType;
                        if (audioCodec2 == AudioCodec.AAC) {
                            int scanFrames;
                            // AAC header rule: byte 0 is 0, byte 1 in 1..3, and the declared
                            // length at bytes 10..11 may be at most 16 bytes short of what follows
                            // the header, so a 400-byte payload allows 372..388. The declared span
                            // must also scan fully with ECFieldPoint.scanFrames, otherwise the
                            // payload goes out unchanged.
                            if (i2 > 12 && bArr[min] == 0) {
                                int i9 = bArr[min + 1] & 255;
                                if (1 <= i9 && i9 < 4) {
                                    scanFrames = StringUtils.readU16(min + 10, bArr);
                                    int i10 = i2 - 12;
                                    if (scanFrames > i10 || i10 - scanFrames > 16) {
                                        scanFrames = -1;
                                    }
                                } else {
                                    scanFrames = -1;
                                }
                            } else {
                                scanFrames = -1;
                            }
                            if (scanFrames <= 0 || ECFieldPoint.scanFrames(min + 12, scanFrames, bArr) != scanFrames) {
                                scanFrames = -1;
                            }
                            if (scanFrames >= 0) {
                                if (++aacHeaderCount == 1L) {
                                    statusText = ArrayHashUtils.concat(statusText, "，AAC 载荷去掉 12 字节头");
                                    logStatus("AAC 载荷前有 12 字节头（第 10～11 字节按大端是其后 ADTS 帧的长度，包尾可能多几个字节），只把头后的 ADTS 帧送解码器；对不上的包原样送");
                                }
                                min += 12;
                                i2 = scanFrames;
                            }
                        } else if (audioCodec2 == audioCodec) {
                            int scanFrames2;
                            // Same header rule as AAC, but the declared length must be positive
                            // and even instead of passing a scan.
                            if (i2 > 12 && bArr[min] == 0) {
                                int i11 = bArr[min + 1] & 255;
                                if (1 <= i11 && i11 < 4) {
                                    scanFrames2 = StringUtils.readU16(min + 10, bArr);
                                    int i12 = i2 - 12;
                                    if (scanFrames2 > i12 || i12 - scanFrames2 > 16) {
                                        scanFrames2 = -1;
                                    }
                                } else {
                                    scanFrames2 = -1;
                                }
                            } else {
                                scanFrames2 = -1;
                            }
                            if (scanFrames2 <= 0 || scanFrames2 % 2 != 0) {
                                scanFrames2 = -1;
                            }
                            if (scanFrames2 >= 0) {
                                if (++pcmPaddedCount == 1L) {
                                    statusText = ArrayHashUtils.concat(statusText, "，PCM 载荷去掉 12 字节头");
                                    logStatus("PCM 载荷前有 12 字节头（第 10～11 字节按大端是其后的数据长度，包尾可能多几个字节），去掉头再放、只放声明的长度；对不上的包原样放");
                                }
                                long j6 = packetCount + 1L;
                                if (pcmPaddedCount <= 3L || j6 % 500L == 0L) {
                                    logStatus("PCM 头（第 " + j6 + " 包，序号 " + rtpPacketParser.sequenceNumber + "）：" + MathUtils.hexDump(false, ByteArrayUtil.copyRange(min, min + 12, bArr)));
                                }
                                // Bytes past the declared length are dropped: a 400-byte payload
                                // declaring 384 leaves 4 trailing bytes, logged once.
                                int i14 = i2 - 12 - scanFrames2;
                                if (i14 > 0 && !warnedTrailingBytes) {
                                    warnedTrailingBytes = true;
                                    logStatus(ExceptionText.buildMessage("PCM 包尾比头里声明的多 ", " 字节（序号 ", "，载荷 ", i14, rtpPacketParser.sequenceNumber).append(i2).append(" 字节），只放声明的 ").append(scanFrames2).append(" 字节").toString());
                                }
                                min += 12;
                                i2 = scanFrames2;
                            } else {
                                // Always counted, but logged only when the first unmatched packet
                                // comes after at least one matched one.
                                long unmatched = ++unmatchedPcmHeaderCount;
                                if (pcmPaddedCount > 0L && unmatched == 1L) {
                                    logStatus(ExceptionText.message("有 PCM 包对不上 12 字节头的规则，这样的包原样放（序号 ", "，", " 字节）", rtpPacketParser.sequenceNumber, i2));
                                }
                            }
                        }
                    }
                    AudioCodec audioCodec3 = payloadType;
                    ByteOrderDetector byteOrderDetector = this.byteOrderDetector;
                    if (audioCodec3 == audioCodec) {
                        int i15 = byteOrderDetector.bytesPerSample;
                        // Byte order is decided once: both correlations are weighted and summed
                        // until 4096 weighted samples accumulate, then little-endian is chosen
                        // when the sum from the false call is below half the other, big-endian for
                        // the reverse; otherwise accumulation continues.
                        if (byteOrderDetector.state == ByteOrder2.UNDECIDED) {
                            double correlate = BluetoothAddressStore.correlate(bArr, min, i2, i15, false);
                            if (!Double.isNaN(correlate)) {
                                double correlate2 = BluetoothAddressStore.correlate(bArr, min, i2, i15, true);
                                // Weight example: a 640-byte payload with bytesPerSample 2 gives
                                // 320 - 2 = 318.
                                int i16 = (i2 / 2) - MathUtils.clamp(i15, 1, 8);
                                double d = i16;
                                double d2 = correlate * d + byteOrderDetector.evenEnergy;
                                byteOrderDetector.evenEnergy = d2;
                                double d3 = d * correlate2 + byteOrderDetector.oddEnergy;
                                byteOrderDetector.oddEnergy = d3;
                                byteOrderDetector.sampleCount += (long) i16;
                                if (byteOrderDetector.sampleCount >= 4096L && Math.max(d2, d3) != 0.0) {
                                    double evenEnergy = byteOrderDetector.evenEnergy;
                                    double oddEnergy = byteOrderDetector.oddEnergy;
                                    if (evenEnergy < oddEnergy * 0.5d) {
                                        ByteOrder2 byteOrder2 = ByteOrder2.LITTLE_ENDIAN;
                                        byteOrderDetector.state = byteOrder2;
                                        logStatus("PCM 字节序判断为".concat(byteOrder2.label));
                                    } else if (oddEnergy < evenEnergy * 0.5d) {
                                        ByteOrder2 byteOrder22 = ByteOrder2.BIG_ENDIAN;
                                        byteOrderDetector.state = byteOrder22;
                                        logStatus("PCM 字节序判断为".concat(byteOrder22.label));
                                    }
                                }
                            }
                        }
                        int channels = config.position;
                        // One PCM frame is two bytes per channel with at least one channel: two
                        // channels give 4, and a 642-byte payload leaves 2 bytes over, warned
                        // once.
                        int i18 = (channels < 1 ? 1 : channels) * 2;
                        if (i2 % i18 != 0 && !warnedMisaligned) {
                            warnedMisaligned = true;
                            logStatus(ExceptionText.message("PCM 载荷 ", " 字节不是整帧（", " 字节）的倍数：播放时每包的尾巴会被丢掉，可能错位成噪声", i2, i18));
                        }
                    }
                    long j7 = rtpPacketParser.ssrc;
                    long route;
                    // Without a trailer the route is the SSRC's low 12 bits, so 0x12345678 gives
                    // 0x678 = 1656; with one it is trailer number plus 1000 in 12 bits, so 2 gives
                    // 1002.
                    if (j < 0L) {
                        route = j7 & 0xfffL;
                    } else {
                        route = j + 1000L & 0xfffL;
                    }
                    int i20 = rtpPacketParser.sequenceNumber;
                    Long routeKey = route;
                    LinkedHashMap linkedHashMap = routes;
                    ChannelStats channelStats = (ChannelStats) linkedHashMap.get(routeKey);
                    if (channelStats == null) {
                        // Beyond 16 routes a new one is not tracked, but its packet is still
                        // delivered.
                        if (linkedHashMap.size() >= 16) {
                            droppedRoutes++;
                        } else {
                            long ssrcRoute = j7 & 0xfffL;
                            // ChannelStats keeps the SSRC's low 12 bits as startTime so a later
                            // change under the same trailer route can be reported once.
                            linkedHashMap.put(route, new ChannelStats(ssrcRoute, i20));
                            if (j >= 0L) {
                                logStatus("出现一路：" + BluetoothSupport.routeName(route) + "（包尾路号 " + j + "；SSRC " + j7 + "，SSRC 里是" + BluetoothSupport.describeRouteKey(BluetoothSupport.routeKey(ssrcRoute)) + "），按包尾分路");
                            } else if (linkedHashMap.size() > 1) {
                                logStatus("这条连接上出现了新的一路：" + BluetoothSupport.routeName(route) + "（SSRC " + j7 + "），各路分开计序号");
                            }
                        }
                    } else {
                        long startTime = channelStats.startTime;
                        if (!channelStats.labelChanged) {
                            long ssrcRoute = j7 & 0xfffL;
                            if (ssrcRoute != startTime) {
                                channelStats.labelChanged = true;
                                logStatus(BluetoothSupport.routeName(route) + "里 SSRC 的路号变了：" + BluetoothSupport.describeRouteKey(BluetoothSupport.routeKey(startTime)) + " → " + BluetoothSupport.describeRouteKey(BluetoothSupport.routeKey(ssrcRoute)) + "（SSRC " + j7 + "），包尾路号没变，还算同一路");
                            }
                        }
                        int i22 = channelStats.lastSequence;
                        // Same wrap rule as detection; a jump is counted and logged but the packet
                        // is still delivered.
                        if (i20 != ((i22 + 1) & 0xffff) && (i20 != 0 || i22 < 64999)) {
                            seqJumpCount++;
                            String str;
                            // Routes 1000..1063 are named by trailer number, others by the raw
                            // route value.
                            if ((1000L <= route && route < 1064L ? (int) (route - 1000L) : -1) == -1) {
                                str = "源 " + route;
                            } else {
                                str = "第 " + (route - 1000L) + " 路";
                            }
                            logDiagnostic(str + " RTP 序号跳变：" + channelStats.lastSequence + " → " + i20);
                        }
                        channelStats.lastSequence = i20;
                        channelStats.count++;
                    }
                    // The same object is overwritten for each packet, and data refers to the
                    // parser's buffer or decryptOutput rather than a copy.
                    AudioPacket audioPacket = this.audioPacket;
                    audioPacket.sequenceNumber = rtpPacketParser.sequenceNumber;
                    audioPacket.timestamp = rtpPacketParser.ssrc;
                    audioPacket.route = route;
                    audioPacket.payloadType = rtpPacketParser.payloadType;
                    audioPacket.routeKey = BluetoothSupport.routeKey(route);
                    // Bits 16..31 of the SSRC, so 0x12345678 gives 0x1234.
                    audioPacket.timestampHigh = (int) (rtpPacketParser.ssrc >>> 16 & 0xffffL);
                    audioPacket.data = bArr;
                    audioPacket.dataOffset = min;
                    audioPacket.dataLength = i2;
                    audioPacket.byteOrder = byteOrderDetector.state;
                    audioPacket.flag = audioLooksLikeSignal;
                    audioPacket.codec = payloadType;
                    packetCount++;
                    StreamUnpacker streamUnpacker = session;
                    WordBasedMac wordBasedMac = streamUnpacker.callbacks.source;
                    HashMap pending = streamUnpacker.pending;
                    SpeakerSessionManager speakerSessionManager2 = streamUnpacker.owner;
                    // The codec is looked up by route key and the SSRC's high 16 bits; a change
                    // for a route is announced only while fewer than 16 routes are pending or the
                    // route is already present.
                    CodecEntry lookupCodec = speakerSessionManager2.audioCodecTable.lookupCodec(audioPacket.routeKey, audioPacket.timestampHigh);
                    audioPacket.codecEntry = lookupCodec;
                    if (pending.get(audioPacket.route) != lookupCodec && (pending.size() < 16 || pending.containsKey(audioPacket.route))) {
                        pending.put(audioPacket.route, lookupCodec);
                        speakerSessionManager2.dispatchEvent(new CodecChangedEvent(wordBasedMac, audioPacket.timestamp, audioPacket.routeKey, audioPacket.timestampHigh, lookupCodec));
                    }
                    // enabled acts as a one-shot: the first delivered packet sends
                    // AudioStatusEvent and clears it.
                    if (streamUnpacker.enabled) {
                        streamUnpacker.enabled = false;
                        speakerSessionManager2.dispatchEvent(new AudioStatusEvent(wordBasedMac, audioPacket.payloadType, audioPacket.dataLength));
                    }
                    PlaybackPolicy noDataWatch = speakerSessionManager2.noDataWatch;
                    if (noDataWatch != null) {
                        PcmPlaybackState evaluate = noDataWatch.evaluate(audioPacket.codec, audioPacket.flag);
                        if (evaluate != null) {
                            speakerSessionManager2.reportError(evaluate);
                        }
                    }
                    // Handler exceptions are caught so streaming continues; only the first three
                    // are reported to the current sink, if any.
                    try {
                        speakerSessionManager2.handler.submitFrame(audioPacket);
                    } catch (Exception e) {
                        if (++speakerSessionManager2.errorCount <= 3) {
                            ResponseSink speakerEventSink = speakerSessionManager2.currentSink;
                            if (speakerEventSink != null) {
                                AudioControlEvent controlEvent = new AudioControlEvent(0, "音频回调 onAudioPacket 抛出异常：" + e.getClass().getSimpleName() + "：" + e.getMessage());
                                speakerEventSink.events.add(controlEvent);
                            }
                        }
                    }
                }
                // Consumes header plus body for every frame that got this far, delivered or not.
                byteQueue.consume(read);
            }
        }
    }

    /**
     * Accepts the first i bytes of bArr; i must lie within 0..bArr.length, otherwise an error is
     * logged and nothing changes, and 0 bytes return at once. The first 32 bytes of the connection
     * are gathered into header across calls: feeds of 20 then 50 bytes copy 20 and then 12.
     */
    public final void feed(int i, byte[] bArr) {
        if (i >= 0 && bArr.length - i >= 0) {
            if (i == 0) {
                return;
            }
            totalBytes += i;
            int i2 = headerLength;
            if (i2 != HEADER_CAPTURE_SIZE) {
                int min = Math.min(HEADER_CAPTURE_SIZE - i2, i);
                System.arraycopy(bArr, 0, header, headerLength, min);
                headerLength += min;
            }
            // Ordinal 0 appends and runs detection, ordinal 1 appends and streams, ordinal 2 drops
            // the bytes, and anything else reports a failure.
            int ordinal = state.ordinal();
            ByteQueue byteQueue = buffer;
            if (ordinal != 0) {
                if (ordinal != 1) {
                    if (ordinal != 2) {
                        Logger2.fail();
                        return;
                    }
                    return;
                }
                byteQueue.append(0, i, bArr);
                processStreaming();
                return;
            }
            byteQueue.append(0, i, bArr);
            // Overwritten on each detection attempt; lockTrack or fallBackToRaw replaces it when
            // the attempt decides.
            statusText = "还没识别出分帧";
            splitFrames(false);
            return;
        }
        Logger2.error("范围非法");
    }

    /**
     * Ends the connection: a last detection pass that can lock a track or fall back, a warning for
     * a half-received frame while streaming, then the buffer is emptied. With no bytes fed, no
     * detection result and no fallback event are produced.
     */
    public final void finish() {
        if (state == DetectState.DETECTING && totalBytes > 0L) {
            splitFrames(true);
        }
        ByteQueue byteQueue = buffer;
        if (state == DetectState.STREAMING && byteQueue.available() > 0) {
            logStatus("连接结束时留下 " + byteQueue.available() + " 字节不完整的帧");
        }
        byteQueue.pos = 0;
        byteQueue.limit = 0;
    }

    /**
     * Switches to RAW, drops buffered bytes and sends UdpFallbackEvent with the reason and the
     * captured leading bytes, which survive because header is separate from the buffer.
     */
    public final void fallBackToRaw(String str) {
        state = DetectState.RAW;
        statusText = "分帧识别不出来";
        ByteQueue byteQueue = buffer;
        byteQueue.pos = 0;
        byteQueue.limit = 0;
        byte[] bArr = header;
        byte[] copyOf = Arrays.copyOf(bArr, headerLength);
        StreamUnpacker streamUnpacker = session;
        WordBasedMac wordBasedMac = streamUnpacker.callbacks.source;
        streamUnpacker.owner.dispatchEvent(new UdpFallbackEvent(wordBasedMac, str, copyOf));
    }

    /**
     * Commits to a candidate: its chosen route's frames are re-parsed from the still-unconsumed
     * buffer, the payloads decide codec and second-layer encryption, a ReceiverEvent reports the
     * result, and processStreaming then delivers everything from the read position on. Each
     * payload is copied because every tryDecryptRtp call overwrites rtpHeader.
     */
    public final void lockTrack(CandidateTrack candidateTrack) {
        AudioCodec audioCodec = (AudioCodec) config.stateWords;
        currentTrack = candidateTrack;
        state = DetectState.STREAMING;
        TimedBuffer timedBuffer = candidateTrack.route();
        ArrayList arrayList = timedBuffer.items;
        ArrayList arrayList2 = new ArrayList();
        String rtpHeaderText = "";
        for (Object item : arrayList) {
            FrameSpan frameSpan = (FrameSpan) item;
            int intValue = ((Number) frameSpan.first).intValue();
            int intValue2 = ((Number) frameSpan.second).intValue();
            Object payload = null;
            ByteQueue byteQueue = buffer;
            if (tryDecryptRtp(byteQueue.data, byteQueue.pos + intValue, intValue2, candidateTrack.decrypting)) {
                RtpPacketParser rtpPacketParser = rtpHeader;
                // Only the first successfully parsed packet describes the RTP header: CSRC count,
                // extension and padding.
                if (rtpHeaderText.length() == 0) {
                    int csrcCount = rtpPacketParser.csrcCount;
                    int extension = rtpPacketParser.hasExtension ? 1 : 0;
                    String extensionText = extension != 0
                            ? StringFormat.format(rtpPacketParser.extensionLength, "（扩展长度字段=", "，按 32 位字计）") : "";
                    int padding = rtpPacketParser.hasPadding ? 1 : 0;
                    rtpHeaderText = ExceptionText.buildMessage("CC=", "，X=", extensionText, csrcCount, extension).append("，P=").append(padding).toString();
                }
                payload = ByteArrayUtil.copyRange(rtpPacketParser.payloadStart, rtpPacketParser.payloadEnd, rtpPacketParser.buffer);
            }
            if (payload != null) {
                arrayList2.add(payload);
            }
        }
        // Reset to the configured codec so that an empty payload list leaves that choice in place.
        encrypted = false;
        audioLooksLikeSignal = true;
        payloadType = audioCodec;
        AudioCodec audioCodec2 = AudioCodec.PCM;
        if (!arrayList2.isEmpty()) {
            ArrayList arrayList3 = new ArrayList(CollectionSizes.capacity(arrayList2, 10));
            Iterator it = arrayList2.iterator();
            while (it.hasNext()) {
                arrayList3.add(decryptPayload((byte[]) it.next()));
            }
            // 只要有一包解不出来，就不按"再解一层"判断
            ArrayList requireAll = arrayList3.contains(null) ? null : CollectionUtils2.requireAll(arrayList3);
            ResultConverter resultConverter = new ResultConverter(2);
            FrameCheck frameCheck = new FrameCheck(this, 0);
            FrameCheck frameCheck2 = new FrameCheck(this, 1);
            // Checks run in fixed order: plain AAC majority, decrypted AAC majority, then PCM on
            // plain and on decrypted payloads, where frameCheck2 must accept the whole list and
            // frameCheck a majority; the first match wins, so plain payloads beat decrypted ones.
            if (isMajority(arrayList2, resultConverter)) {
                payloadType = AudioCodec.AAC;
            } else if (requireAll != null && isMajority(requireAll, resultConverter)) {
                payloadType = AudioCodec.AAC;
                encrypted = true;
            } else if (((Boolean) frameCheck2.apply(arrayList2)).booleanValue() && isMajority(arrayList2, frameCheck)) {
                payloadType = audioCodec2;
            } else if (requireAll != null && ((Boolean) frameCheck2.apply(requireAll)).booleanValue() && isMajority(requireAll, frameCheck)) {
                payloadType = audioCodec2;
                encrypted = true;
            } else if (!((Boolean) frameCheck2.apply(arrayList2)).booleanValue()) {
                logStatus("载荷太短、判断不了是不是 PCM，按车机要的 " + audioCodec.label + " 处理");
            } else {
                logStatus("载荷既不像 ADTS 也不像 PCM，按车机要的 " + audioCodec.label + " 处理");
                audioLooksLikeSignal = audioCodec != audioCodec2;
            }
        }
        ArrayList arrayList4 = new ArrayList(CollectionSizes.capacity(arrayList2, 10));
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            byte[] bArr = (byte[]) it2.next();
            // Payloads of 16 bytes or less stay as they were even when encrypted.
            if (encrypted) {
                byte[] decryptPayload = decryptPayload(bArr);
                if (decryptPayload != null) {
                    bArr = decryptPayload;
                }
            }
            arrayList4.add(bArr);
        }
        String str = candidateTrack.parser.name;
        boolean z3 = candidateTrack.decrypting;
        boolean z4 = encrypted;
        AudioCodec audioCodec3 = payloadType;
        int i = candidateTrack.skipCount;
        // The route's capacity and timestamp hold its payload type and SSRC, as splitFrames stored
        // them.
        int i2 = timedBuffer.capacity;
        long j = timedBuffer.timestamp;
        ArrayList arrayList5 = new ArrayList(CollectionSizes.capacity(arrayList4, 10));
        Iterator it3 = arrayList4.iterator();
        while (it3.hasNext()) {
            arrayList5.add(Integer.valueOf(((byte[]) it3.next()).length));
        }
        boolean signal = audioLooksLikeSignal;
        byte[] headerCopy = Arrays.copyOf(header, headerLength);
        byte[] firstPayload = (byte[]) CollectionUtils2.firstOrNull(arrayList4);
        // At most 32 bytes of the first payload go into FrameInfo, or none when no payload was
        // parsed.
        byte[] payloadPreview = firstPayload != null ? Arrays.copyOf(firstPayload, Math.min(firstPayload.length, 32)) : new byte[0];
        FrameInfo frameInfo = new FrameInfo(str, z3, z4, audioCodec3, i, i2, j, rtpHeaderText, arrayList5, signal, headerCopy, payloadPreview);
        String describe = candidateTrack.describe();
        String str2 = payloadType.label;
        String str3 = encrypted ? "，载荷再解一层" : "";
        String str4 = !audioLooksLikeSignal ? "，载荷像噪声（静音）" : "";
        statusText = StringFormat.startBuilder("分帧=", describe, "，载荷 ", str2, str3).append(str4).toString();
        StreamUnpacker streamUnpacker = session;
        SpeakerSessionManager speakerSessionManager2 = streamUnpacker.owner;
        WordBasedMac wordBasedMac = streamUnpacker.callbacks.source;
        speakerSessionManager2.dispatchEvent(new ReceiverEvent(wordBasedMac, frameInfo, 0));
        PlaybackPolicy noDataWatch = speakerSessionManager2.noDataWatch;
        if (noDataWatch != null) {
            // PCM that does not look like a signal is reported as unplayable once per watch, and
            // only while the watch is active.
            if (noDataWatch.active && !noDataWatch.unplayableReported && audioCodec3 == audioCodec2 && !signal) {
                noDataWatch.unplayableReported = true;
                speakerSessionManager2.reportError(PcmPlaybackState.UNPLAYABLE);
            }
        }
        logStatus(StringFormat.formatAll("手机实际发的是 ", payloadType.label, "（按载荷判断；车机要的是 ", audioCodec.label, "）"));
        // Streaming starts from the buffer's read position, so frames seen during detection are
        // delivered too; leading frames the track skipped are absorbed through decryptFailCount.
        processStreaming();
    }

    /**
     * Every status message goes to ExceptionText.log together with the session's manager.
     */
    public final void logStatus(String str) {
        StreamUnpacker streamUnpacker = session;
        SpeakerSessionManager speakerSessionManager2 = streamUnpacker.owner;
        WordBasedMac wordBasedMac = streamUnpacker.callbacks.source;
        ExceptionText.log(str, speakerSessionManager2);
    }

    /**
     * The first 20 messages are logged, the 21st is replaced by a notice and later ones are
     * dropped, while the counter keeps rising.
     */
    public final void logDiagnostic(String str) {
        int i = diagnosticCount + 1;
        diagnosticCount = i;
        if (i <= 20) {
            logStatus(str);
        } else if (i == 21) {
            logStatus("拆包的诊断信息太多，后面的不再逐条记录（见结束时的汇总）");
        }
    }

    /// 解析一帧 RTP；[z] 为真时帧体前 16 字节是 IV，先解密再解析。
    public final boolean tryDecryptRtp(byte[] bArr, int offset, int length, boolean z) {
        // The result and packet fields land in rtpHeader. Decrypting needs at least 24 bytes, the
        // 16-byte IV plus 8; a 200-byte body decrypts to 184 bytes in decryptBuffer, which is then
        // parsed from offset 0.
        RtpPacketParser rtpPacketParser = rtpHeader;
        if (!z) {
            return rtpPacketParser.parse(offset, offset + length, bArr);
        }
        if (length < 24) {
            return false;
        }
        int i = length - 16;
        // Grows by doubling from 8192: needing 10000 bytes gives 16384.
        if (decryptBuffer.length < i) {
            int i2 = 8192;
            while (i2 < i) {
                i2 <<= 1;
            }
            decryptBuffer = new byte[i2];
        }
        System.arraycopy(bArr, offset, iv, 0, 16);
        cipher.decrypt(iv, bArr, offset + 16, i, decryptBuffer);
        return rtpPacketParser.parse(0, i, decryptBuffer);
    }
}
