package unnamed;

/** Told when an on-screen button is pressed, released or held long. */
public interface ButtonListener {
    void onPressed();

    void onReleased();

    void onButtonEvent();
}
