package unnamed;

/** What the HiSight (screen projection) session hands its owner: data to send, requests, states. */
public interface HiSightItem {
}
