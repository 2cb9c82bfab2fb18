/*
 * Loads one box-art image off the UI thread for an image view and its text label. It tries the
 * owner's disk cache first, fetches only when that misses, and puts any result in the shared
 * MemoryCache. The views are held through weak references, so the running task does not keep them
 * alive. A cache-only task that misses publishes progress instead of fetching, and
 * onProgressUpdate then shows a placeholder and starts a second, fetching task with the same
 * request. Results are applied only while BoxArtLoader.taskFor still returns this task for the
 * image view, so output from a superseded task is dropped.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyi.video.cn.R;

import java.lang.ref.WeakReference;

public final class BoxArtLoadTask extends AsyncTask {
    public final WeakReference imageViewRef;
    public final WeakReference textViewRef;
    public BoxArtRequest request;
    public final boolean cacheOnly;
    public final BoxArtLoader owner;

    @Override
    public final Object doInBackground(Object[] params) {
        // The request is kept in a field so that onProgressUpdate can hand the same request to the
        // follow-up task.
        this.request = ((BoxArtRequest[]) params)[0];

        FrameBuffer bmp = null;

        // If we are cancelled or either view is gone, return immediately
        if (isCancelled() || imageViewRef.get() == null || textViewRef.get() == null) {
            return null;
        }

        bmp = owner.diskCache.load(request, (int) owner.sampleSize);
        if (bmp == null) {
    
            if (!cacheOnly) {
                bmp = BoxArtLoader.fetch(this.owner, request, this);
            }
            else {
                // publishProgress runs onProgressUpdate on the UI thread. Returning null leaves
                // onPostExecute with nothing to draw, because it needs a non-null bitmap.
                this.publishProgress(new Void[0]);

                return null;
            }
        }

        if (bmp != null) {
            // The memory-cache key joins the source and entry ids. For example, source 7 and entry
            // 42 give the key "7-42".
            MemoryCache.cache.put(request.source.sourceId + "-" + request.entry.entryId, bmp);
        }

        return bmp;
    }

    @Override
    public final void onPostExecute(Object result) {
        FrameBuffer bmp = (FrameBuffer) result;
        if (isCancelled()) {
            return;
        }

        ImageView imageView = (ImageView)imageViewRef.get();
        TextView textView = (TextView)textViewRef.get();
        if (BoxArtLoader.taskFor(imageView) == this && bmp != null) {
            // Update the text view's visibility for the loaded box art
            textView.setVisibility(BoxArtLoader.showsLabel(bmp) ? View.VISIBLE : View.GONE);

            // In the fade-out path the bitmap is passed to FadeOutListener instead of being set
            // here, and the method returns without changing visibility.
            if (imageView.getVisibility() == View.VISIBLE) {
                // If it's already visible, apply a fade-out animation first
                Animation animation = AnimationUtils.loadAnimation(imageView.getContext(), R.anim.boxart_fadeout);
                animation.setAnimationListener(new FadeOutListener(imageView, bmp));
                imageView.startAnimation(animation);
                return;
            }
            // Apply a fade-in animation to the current draw
            imageView.setImageBitmap(bmp.bitmap);
            imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.boxart_fadein));

            imageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public final void onProgressUpdate(Object[] values) {
        if (isCancelled()) {
            return;
        }

        final ImageView imageView = (ImageView)imageViewRef.get();
        final TextView textView = (TextView)textViewRef.get();
        // Only the task still tied to the view starts the follow-up. A task the view no longer
        // points to does nothing.
        if (BoxArtLoader.taskFor(imageView) == this) {
            // Replace the drawable with one that tracks the follow-up load
            BoxArtLoadTask task = new BoxArtLoadTask(owner, imageView, textView, false);
            // The new task is created with cacheOnly false, so on a disk miss it fetches and
            // cannot publish progress again.
            imageView.setImageDrawable(new CallbackDrawable(imageView.getResources(), owner.placeholder, task));

            // Apply a fade-in animation to the newly set drawable
            imageView.startAnimation(AnimationUtils.loadAnimation(imageView.getContext(), R.anim.boxart_fadein));

            imageView.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);

            // Start the follow-up load on the owner's executor
            task.executeOnExecutor(owner.executor, new BoxArtRequest[]{request});
        }
    }

    public BoxArtLoadTask(BoxArtLoader asyncLoader, ImageView imageView, TextView textView, boolean cacheOnly) {
        this.owner = asyncLoader;
        this.imageViewRef = new WeakReference(imageView);
        this.textViewRef = new WeakReference(textView);
        this.cacheOnly = cacheOnly;
    }
}
