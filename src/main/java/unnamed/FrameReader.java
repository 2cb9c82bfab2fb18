/*
 * Pulls frames out of the ByteQueue held in buffer, which a caller fills. readControlFrame handles
 * frames with a 4-byte big-endian length prefix, and readPacket handles packets that start with
 * 0x7F and carry varint-coded type, flags, flag-section length and payload length, followed by a
 * CRC16. Both return null while too few bytes are buffered and call skip only after a whole frame
 * has been taken, so a short read leaves the queue as it was for the next attempt. readVarint
 * turns the packed long from CloseUtils.decodeVarint into a Varint and adds field context to its
 * errors.
 */
package unnamed;

import java.util.Arrays;

public final class FrameReader {
   public final ByteQueue buffer;

   /**
    * kind only picks the ByteQueue constructor: 1 and 3 use the no-argument one, 2 passes 1024,
    * and any other value passes 4096.
    */
   public FrameReader(int kind) {
      switch(kind) {
      case 1:
         ByteQueue queue = new ByteQueue();
         this.buffer = queue;
         break;
      case 2:
         queue = new ByteQueue(1024);
         this.buffer = queue;
         break;
      case 3:
         queue = new ByteQueue();
         this.buffer = queue;
         break;
      default:
         queue = new ByteQueue(4096);
         this.buffer = queue;
         break;
      }

   }

   /**
    * Any FrameException from the try, including the one built here for a -2 result, is rethrown
    * with fieldName and the offset counted from frameStart; for example, offset 17 with frameStart
    * 10 reports byte 7.
    */
   public static Varint readVarint(byte[] data, int offset, int limit, String fieldName, int frameStart) throws FrameException {
      long encoded;
      try {
         encoded = CloseUtils.decodeVarint(offset, limit, data);
         if (encoded == -2L) {
            StringBuilder message = new StringBuilder();
            message.append("EA 变长整数连续 4 字节都没有终止位（位置 ");
            message.append(offset);
            message.append("）");
            throw new FrameException(message.toString(), null);
         }
      } catch (FrameException e) {
         StringBuilder message = new StringBuilder();
         message.append("拆帧：");
         message.append(fieldName);
         message.append(" 从帧内第 ");
         message.append(offset - frameStart);
         message.append(" 字节起连续 4 字节都没有终止位");
         throw new FrameException(message.toString(), e);
      }

      // Negative results other than -2 reach this check and yield null, which readPacket passes on
      // as its own null. A non-negative result such as 0x12C02 unpacks to value 300 read from 2
      // bytes.
      if (encoded < 0L) {
         return null;
      }

      // upper bits hold the value, the low byte the number of bytes read
      return new Varint((int)(encoded >>> 8), (int)(encoded & 255L));
   }

   public byte[] readControlFrame() {
      try {
         ByteQueue buffer = this.buffer;
         // Without the whole prefix nothing can be decided, so null is returned and nothing is
         // consumed.
         if (buffer.available() < 4) {
            return null;
         } else {
            buffer.require(0, 4);

            // 4-byte big-endian length prefix
            long length = 0L;
            for (int i = 0; i < 4; ++i) {
               length = length << 8 | (long)buffer.data[buffer.pos + i] & 255L;
            }

            // A length outside 1..65000 throws FrameException, which the outer catch rethrows
            // unchecked, and the bad prefix stays at the front of the queue. For prefix bytes 00
            // 00 01 00 the length is 256, so 260 bytes must be buffered.
            if (length >= 1L && length <= 65000L) {
               int frameLength = (int)length;
               byte[] frame;
               if (buffer.available() < frameLength + 4) {
                  frame = null;
               } else {
                  // The body is copied from after the prefix before skip drops the prefix and body
                  // together.
                  frame = buffer.readFrom(4, frameLength);
                  buffer.skip(frameLength + 4);
               }

               return frame;
            } else {
               StringBuilder message = new StringBuilder();
               message.append("控制帧长度 ");
               message.append(length);
               message.append(" 不在 1..65000");
               throw new FrameException(message.toString(), null);
            }
         }
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   public Frame readPacket() throws FrameException {
      ByteQueue buffer = this.buffer;
      byte[] data = buffer.data;
      int start = buffer.pos;
      int limit = buffer.limit;
      boolean hasMarker;
      // Shifting the byte to the top of an int and comparing it with 0x7F000000 tests for a first
      // byte of 0x7F.
      if ((data[start] << 24) == 2130706432) {
         hasMarker = true;
      } else {
         hasMarker = false;
      }

      if (!hasMarker) {
         // A wrong first byte is only logged, and the queue is not advanced.
         Logger2.log("首字节不是 0x7F", null);
         return null;
      } else {
         int offset = start + 1;
         Varint type = readVarint(data, offset, limit, "外层类型", start);
         if (type == null) {
            return null;
         } else {
            offset += type.length;
            Varint flags = readVarint(data, offset, limit, "标志", start);
            if (flags == null) {
               return null;
            } else {
               offset += flags.length;
               Varint flagLength = readVarint(data, offset, limit, "标志段长度", start);
               if (flagLength == null) {
                  return null;
               } else {
                  int flagSize = flagLength.value;
                  offset += flagLength.length;
                  // The flag section is capped at 256 bytes and the payload at 65536, and
                  // exceeding either logs and returns null without consuming anything.
                  if (flagSize > 256) {
                     Logger2.log(StringFormat.format(flagSize, "标志段的值 ", " 字节，超过上限 256"), null);
                     return null;
                  } else if (limit - offset < flagSize) {
                     return null;
                  } else {
                     int flagEnd = offset + flagSize;
                     byte[] flagBytes = ByteArrayUtil.copyOfRange(offset, flagEnd, data);
                     Varint payloadLength = readVarint(data, flagEnd, limit, "载荷长度", start);
                     if (payloadLength == null) {
                        return null;
                     } else {
                        offset = flagEnd + payloadLength.length;
                        int payloadSize = payloadLength.value;
                        if (payloadSize > 65536) {
                           Logger2.log(StringFormat.format(payloadSize, "载荷 ", " 字节，超过上限 65536"), null);
                           return null;
                        } else if (limit - offset < payloadSize + 2) {
                           return null;
                        } else {
                           int payloadEnd = offset + payloadSize;
                           // little-endian CRC after the payload, covering everything from the marker byte
                           int storedCrc = data[payloadEnd] & 255 | (data[payloadEnd + 1] & 255) << 8;
                           int computedCrc = Crc16.checksum(start, payloadEnd - start, data);
                           // A CRC mismatch throws before anything is consumed.
                           if (storedCrc != computedCrc) {
                              String message = String.format("CRC 不符：帧内 %04x，算得 %04x",
                                    Arrays.copyOf(new Object[]{Integer.valueOf(storedCrc), Integer.valueOf(computedCrc)}, 2));
                              throw new FrameException(message, null);
                           } else {
                              int typeValue = type.value;
                              int flagsValue = flags.value;
                              byte[] payload = ByteArrayUtil.copyOfRange(offset, payloadEnd, data);
                              Frame frame = new Frame(typeValue, flagsValue, flagBytes, payload);
                              // If validate throws, skip has not run yet and the bytes stay
                              // queued.
                              frame.validate();
                              // This skips from the marker through the CRC. A one-byte type,
                              // flags, flag length 0 and payload length 3 give payloadEnd = start
                              // + 8 and a skip of 10 bytes.
                              buffer.skip(payloadEnd + 2 - start);
                              return frame;
                           }
                        }
                     }
                  }
               }
            }
         }
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
