/*
 * ImageDecoder header callback that copies the image's width and height into a shared FrameBuffer,
 * lets HidHelper prepare the decoder, and applies a further option only when the DecodeOptions
 * flag is enabled.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class ImageHeaderListener implements ImageDecoder.OnHeaderDecodedListener {
    public final DecodeOptions options;
    public final FrameBuffer size;

    public ImageHeaderListener(DecodeOptions options, FrameBuffer size) {
        this.options = options;
        this.size = size;
    }

    @Override
    public final void onHeaderDecoded(ImageDecoder imageDecoder,
                                      ImageDecoder.ImageInfo info,
                                      ImageDecoder.Source source) {
        // The FrameBuffer acts as an out-parameter, so the caller can read the size from it once
        // decoding returns.
        size.width = info.getSize().getWidth();
        size.height = info.getSize().getHeight();
        HidHelper.prepareDecoder(imageDecoder);
        if (options.enabled) {
            HidHelper.applyDecoderOption(imageDecoder);
        }
    }
}
