/*
 * Publishes or removes an Android TV preview program for one app on a host's channel, with kind
 * choosing which. Both paths use the TvChannelHelper held in host.extra. They find the channel by
 * the program's uuid and the preview row by the app id, and act only on API 26+ while the helper
 * reports it is available. Kind 0 builds the full row and either updates an existing program or
 * inserts a new one and requests the channel be made browsable. Any other kind deletes the row if
 * it exists.
 */
package unnamed;

import android.app.Activity;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.media.tv.TvContract;
import android.net.Uri;
import android.os.Build;

import com.limelight.PosterContentProvider;

public final class PreviewProgramSync implements Runnable {
   public final int kind;

   public final SessionHolder host;

   public final PeerInfo program;

   public final AppInfo2 info;

   public PreviewProgramSync(SessionHolder host, PeerInfo program, AppInfo2 info, int kind) {
       this.kind = kind;
       this.host = host;
       this.program = program;
       this.info = info;
   }

   @Override
   public final void run() {
      switch(this.kind) {
         case 0:
            TvChannelHelper reader = (TvChannelHelper)this.host.extra;
            // load runs before the version check, so it happens on every API level.
            reader.load(this.program);
            Activity activity = (Activity)reader.context;
            if(Build.VERSION.SDK_INT >= 26 && reader.isAvailable()) {
               Long channelId = reader.findChannelId(this.program.uuid);
               if(channelId != null) {
                  ContentValues values = new ContentValues();
                  values.put("channel_id", channelId);
                  // Type and poster aspect ratio are stored as raw integer codes of the
                  // preview-program columns.
                  values.put("type", Integer.valueOf(12));
                  values.put("title", this.info.name);
                  values.put("poster_art_aspect_ratio", Integer.valueOf(5));
                  String uuid = this.program.uuid;
                  String appId = "" + this.info.id;
                  // touches the provider class so it is initialized
                  UriMatcher matcher = PosterContentProvider.uriMatcher;
                  Uri uri = new Uri.Builder().scheme("content").authority("poster.com.qiyi.video.cn")
                        .appendPath("boxart").appendPath(uuid).appendPath(appId).build();
                  values.put("poster_art_uri", uri == null ? null : uri.toString());
                  // toUri(1) serialises the launch intent in intent: scheme form.
                  values.put("intent_uri", TvChannelHelper.buildIntent(activity, this.program, this.info).toUri(1));
                  values.put("internal_provider_id", "" + this.info.id);
                  // Weight is the number of seconds since 1500000000000 ms, so programs synced
                  // later get larger weights; e.g. a clock of 1500000060000 ms gives 60.
                  values.put("weight", Integer.valueOf((int)((System.currentTimeMillis() - 1500000000000L) / 1000L)));
                  // Looks the row up by the same app-id string stored as internal_provider_id, so
                  // repeated syncs update the row rather than adding another.
                  Long programId = reader.findProgramId(channelId, "" + this.info.id);
                  if(programId != null) {
                     activity.getContentResolver().update(TvContract.buildPreviewProgramUri(programId.longValue()), new ContentValues(values), null, null);
                  } else {
                     try {
                        activity.getContentResolver().insert(TvContract.PreviewPrograms.CONTENT_URI, new ContentValues(values));
                     } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                        return;
                     }

                     // Browsability is requested only after a fresh insert, not after an update.
                     TvContract.requestChannelBrowsable(activity, channelId.longValue());
                  }
               }
            }
            break;
         default:
            // Removal path: the same lookups as above, and the delete happens only when both the
            // channel and the program are found.
            TvChannelHelper ref = (TvChannelHelper)this.host.extra;
            if (Build.VERSION.SDK_INT >= 26) {
               if (ref.isAvailable()) {
                  Long channelId = ref.findChannelId(this.program.uuid);
                  if (channelId != null) {
                     Long programId = ref.findProgramId(channelId, "" + this.info.id);
                     if (programId != null) {
                        ((Activity)ref.context).getContentResolver().delete(TvContract.buildPreviewProgramUri(programId.longValue()), null, null);
                     }
                  }
               }
            }
      }

   }
}
