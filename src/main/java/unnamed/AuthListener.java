package unnamed;

/** Told once a CarLink phone has finished auth. */
public interface AuthListener {
    void dispatch(AuthConfirmEvent event);
}
