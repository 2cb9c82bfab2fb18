/*
 * Holds a control event as a kind code plus an untyped payload. toString casts the payload by
 * kind: a String for kinds 0 and 1, and an RtspMessage2 for any other kind, whose start line is
 * shown.
 */
package unnamed;

public final class AudioControlEvent extends ControlPayload {
  public final int kind;
  public final Object payload;

  @Override
  public final String toString() {
    int i = this.kind;
    Object obj = this.payload;
    switch (i) {
      case 0:
        return "AudioNote(" + ((String) obj) + ")";
      case 1:
        return "AudioSessionEstablished(" + ((String) obj) + ")";
      default:
        return "UnhandledControlMessage(" + ((RtspMessage2) obj).startLine + ")";
    }
  }

  public AudioControlEvent(int i, Object obj) {
    this.kind = i;
    this.payload = obj;
  }
}
