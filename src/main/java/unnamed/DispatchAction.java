/*
 * Adapts a NetClient's receive loop over one UDP socket holder to CastController's invoke(), which
 * blocks until receiveLoop returns and then returns UnitValue.INSTANCE; both mode branches do the
 * same.
 */
package unnamed;

public final class DispatchAction implements CastController {
   public final int mode;
   public final NetClient owner;
   public final UdpSocketHolder item;

   public DispatchAction(NetClient owner, UdpSocketHolder item, int mode) {
      this.mode = mode;
      this.owner = owner;
      this.item = item;
   }

   @Override
   public final Object invoke() {
      int mode = this.mode;
      UnitValue unit = UnitValue.INSTANCE;
      UdpSocketHolder item = this.item;
      NetClient owner = this.owner;
      switch (mode) {
         case 0:
            owner.receiveLoop(item);
            return unit;
         default:
            owner.receiveLoop(item);
            return unit;
      }
   }
}
