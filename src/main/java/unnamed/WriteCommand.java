/*
 * Command carrying the bytes to write for a stream id. toString reports the stream id and the byte
 * count.
 */
package unnamed;

public final class WriteCommand extends Command {
   

   public final int streamId;
   
   public final byte[] data;

   public WriteCommand(int streamId, byte[] data) {
      super();
      this.streamId = streamId;
      this.data = data;
   }

   @Override
   public final String toString() {
      int size = data.length;
      // Only the length of data is formatted, not its contents.
      return Logger3.format("Write(", ", ", " 字节)", streamId, size);
   }
}
