/*
 * Mutable per-track record bound to a WordBasedMac source. Start and end times begin at -1 until
 * they are assigned.
 */
package unnamed;

public final class TrackState {
  public int flags;
  public String tag;
  public final WordBasedMac source;
  public StreamUnpacker decoder;
  public long startTime;
  public long endTime;

  public TrackState(WordBasedMac source) {
    this.source = source;
    this.startTime = -1L;
    this.endTime = -1L;
  }
}
