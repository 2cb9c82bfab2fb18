package unnamed;

import static org.junit.Assert.assertEquals;

import android.media.MediaFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The decoder's output size is read through these helpers: a missing key must give the caller's value. */
@RunWith(RobolectricTestRunner.class)
public final class MediaFormatHelperTest {
    @Test
    public void cropAndSizeFallBackToTheCallersValueOnlyWhenMissing() {
        MediaFormat format = MediaFormat.createVideoFormat("video/avc", 1920, 1080);
        assertEquals(1920, MediaFormatHelper.width(format, 7));
        assertEquals(1079, MediaFormatHelper.cropBottom(format, 1079));
        format.setInteger("crop-bottom", 719);
        assertEquals(719, MediaFormatHelper.cropBottom(format, 1079));
        assertEquals(0, MediaFormatHelper.cropTop(format));
    }
}
