package unnamed;

/**
 * Receives a fatal output error as text, so the player can report it and finish.
 */
public interface FailureListener {
    void failed(String message);
}
