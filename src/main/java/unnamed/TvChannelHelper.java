package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;

import com.limelight.ShortcutTrampoline;

/**
 * The TV home screen's preview channels, one per game-stream host, keyed by the host's UUID in
 * internal_provider_id. Works from API 26 on devices with live TV.
 */
public final class TvChannelHelper {
    /** The role this helper was made for; 3 is the TV channel role. */
    public final int kind;
    /** The activity whose content resolver is used. */
    public Object context;

    public TvChannelHelper(int kind) {
        this.kind = kind;
    }

    public boolean isAvailable() {
        return Build.VERSION.SDK_INT >= 26 && ((Activity) context).getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_TV);
    }

    /** Makes the host's channel, opening its shortcut, if it has none yet. */
    public void load(PeerInfo computer) {
        if (!isAvailable() || findChannelId(computer.uuid) != null) {
            return;
        }
        Activity activity = (Activity) context;
        Intent open = openIntent(activity, computer);
        ContentValues values = new ContentValues();
        values.put(TvContract.Channels.COLUMN_TYPE, TvContract.Channels.TYPE_PREVIEW);
        values.put(TvContract.Channels.COLUMN_DISPLAY_NAME, computer.name);
        values.put(TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, computer.uuid);
        values.put(TvContract.Channels.COLUMN_APP_LINK_INTENT_URI, open.toUri(Intent.URI_INTENT_SCHEME));
        Uri uri = activity.getContentResolver().insert(TvContract.Channels.CONTENT_URI, values);
        if (uri != null) {
            TvContract.requestChannelBrowsable(activity, Long.parseLong(uri.getLastPathSegment()));
        }
    }

    /** Opens the host through the shortcut target. */
    public static Intent openIntent(Context context, PeerInfo computer) {
        return new Intent(context, ShortcutTrampoline.class).setAction(Intent.ACTION_VIEW)
                .putExtra("Name", computer.name).putExtra("UUID", computer.uuid);
    }

    /** Opens one app of the host (a preview program row) through the shortcut target. */
    public static Intent buildIntent(Context context, PeerInfo computer, AppInfo2 app) {
        return openIntent(context, computer).putExtra("AppName", app.name).putExtra("AppId", app.id);
    }

    public Long findChannelId(String uuid) {
        return findRow(TvContract.Channels.CONTENT_URI, TvContract.Channels.COLUMN_INTERNAL_PROVIDER_ID, uuid);
    }

    public Long findProgramId(Long channelId, String key) {
        return findRow(TvContract.buildPreviewProgramsUriForChannel(channelId), TvContract.PreviewPrograms.COLUMN_INTERNAL_PROVIDER_ID, key);
    }

    /** The _id of the first row whose column holds value; null when none does. */
    private Long findRow(Uri table, String column, String value) {
        try (Cursor cursor = ((Activity) context).getContentResolver().query(table, new String[]{"_id", column}, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                if (value.equals(cursor.getString(1))) {
                    return cursor.getLong(0);
                }
            }
        }
        return null;
    }
}
