package unnamed;

/** A task without arguments; what invoke returns depends on the task. */
public interface CastController {
    Object invoke();
}
