package unnamed;

/** Tells the manager's listener the USB permission result for the glasses it asked about. */
public final class GlassesConnectTask implements CastController {
    public final GlassesManager manager;
    public final ConnectedGlasses glasses;
    public final boolean granted;

    public GlassesConnectTask(GlassesManager manager, ConnectedGlasses glasses, boolean granted) {
        this.manager = manager;
        this.glasses = glasses;
        this.granted = granted;
    }

    @Override
    public Object invoke() {
        manager.callbacks.onPermissionResult(glasses, granted);
        return UnitValue.INSTANCE;
    }
}
