package unnamed;

/**
 * Shared static helpers. Also the base of the reasons a HiCar pairing ends without success
 * (ConnectionClosedException, ConnectReasons), whose toString is the shown text.
 */
public abstract class RadixChecker {
    protected RadixChecker() {}
}
