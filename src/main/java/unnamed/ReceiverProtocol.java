package unnamed;

import com.qiyi.video.cn.R;

/**
 * The sources the receiver can take; key is what the launcher puts in the player's protocol extra.
 * The player's onDestroy relies on MOONLIGHT being ordinal 0 and AIRPLAY ordinal 3.
 */
public enum ReceiverProtocol {
    MOONLIGHT("moonlight", "Moonlight", R.string.tv_protocol_moonlight_description),
    MIRACAST("miracast", "Miracast", R.string.tv_protocol_miracast_description),
    CARLINK("carlink", "Carlink", R.string.tv_protocol_carlink_description),
    AIRPLAY("airplay", "AirPlay", R.string.tv_protocol_airplay_description),
    HICAR("hicar", "HiCar", R.string.tv_protocol_hicar_description),
    USB_VIDEO("usb_video", "USB video", R.string.tv_protocol_usb_video_description);

    public final String key;
    public final String label;
    public final int descriptionRes;

    ReceiverProtocol(String key, String label, int descriptionRes) {
        this.key = key;
        this.label = label;
        this.descriptionRes = descriptionRes;
    }
}
