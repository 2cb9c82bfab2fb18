package unnamed;

/** The app launch the HiCar player waits for; the phone's 529 reply names the same package. */
public final class PendingRequest {
    public final String packageName;

    public PendingRequest(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString() {
        return "PendingRequest(" + packageName + ")";
    }
}
