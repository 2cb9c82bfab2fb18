/*
 * A singleton error whose toString returns one fixed message.
 */
package unnamed;

public final class StopSignal extends AbstractError {
  public static final StopSignal INSTANCE = new StopSignal();

  @Override
  public final String toString()
  {
    return "本机停止";
  }
}
