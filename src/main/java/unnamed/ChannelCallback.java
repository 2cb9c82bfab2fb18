/*
 * Callback contract for a channel to switch enabling and to receive event codes and message format
 * details.
 */
package unnamed;

public interface ChannelCallback {
    void setEnabled(boolean enabled);

    void onEvent(int event, boolean extra, int code);

    void onMessage(int format, String mime, int width, int height);
}
