package unnamed;

/** Receives profile-installer diagnostics and install results. */
public interface ProfileCallback {
    void logCompressedProfile();

    void logInstallResult(int code, Object data);
}
