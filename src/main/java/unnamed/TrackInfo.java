/*
 * Read-only view of a track: its title, a boxed duration that may therefore be null, and whether
 * it is enabled.
 */
package unnamed;

public interface TrackInfo {
    String getTitle();

    Long getDuration();

    boolean isEnabled();
}
