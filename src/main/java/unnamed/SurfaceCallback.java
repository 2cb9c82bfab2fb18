/*
 * Moves controller callbacks onto the controller's main handler: kind 0 treats the argument as a
 * Surface, and any other kind as a Throwable. Each case posts a ReceiverTask and returns
 * UnitValue.INSTANCE without waiting for it.
 */
package unnamed;

import android.view.Surface;

public final class SurfaceCallback implements Transform {
  public final int kind;
  public final UltrawideController owner;

  public SurfaceCallback(
      final UltrawideController owner,
      final int kind
  ) {
    this.kind = kind;
    this.owner = owner;
  }

  @Override
  public final Object invoke(final Object argument) {
    final int kind = this.kind;
    final UnitValue instance = UnitValue.INSTANCE;
    final UltrawideController owner = this.owner;
    switch (kind) {
      case 0: {
        final Surface surface = (Surface) argument;
        // A null argument throws here, before anything is posted.
        surface.getClass();
        owner.mainHandler.post(new ReceiverTask(10, owner, surface));
        return instance;
      }
      default: {
        final Throwable t = (Throwable) argument;
        t.getClass();
        owner.mainHandler.post(new ReceiverTask(9, owner, t));
        return instance;
      }
    }
  }
}
