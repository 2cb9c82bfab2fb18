package unnamed;

/** Hears what a baseline profile install found and how it ended. */
public interface EventCallback {
    void onProfileCompressed();

    /** code is a ProfileInstaller RESULT_ code; data is the failure, if any. */
    void onResult(int code, Object data);
}
