/*
 * Adapts a NativeRenderer to BooleanSupplier: mode 0 answers through NativeRenderer.checkPrimary
 * and any other mode through checkSecondary, and the check runs again on each getAsBoolean call.
 */
package unnamed;

import com.nortevo.arctrl.arglasslib3dof.NativeRenderer;

import java.util.function.BooleanSupplier;

public final class RendererBooleanSupplier implements BooleanSupplier {
   public final int mode;
   public final NativeRenderer renderer;

   public RendererBooleanSupplier(NativeRenderer renderer, int mode) {
      this.mode = mode;
      this.renderer = renderer;
   }

   public final boolean getAsBoolean() {
      switch(this.mode) {
      case 0:
         return NativeRenderer.checkPrimary(this.renderer);
      default:
         return NativeRenderer.checkSecondary(this.renderer);
      }
   }
}
