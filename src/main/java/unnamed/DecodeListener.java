/*
 * Header callback of an image decode started by a PlatformBridge: asks for a software bitmap, so
 * the decoded pixels can be read, and keeps the image's own size.
 */
package unnamed;

import android.graphics.ImageDecoder;

public final class DecodeListener implements ImageDecoder.OnHeaderDecodedListener {
    public DecodeListener(PlatformBridge bridge) {
    }

    @Override
    public void onHeaderDecoded(ImageDecoder decoder, ImageDecoder.ImageInfo info, ImageDecoder.Source source) {
        decoder.setAllocator(ImageDecoder.ALLOCATOR_SOFTWARE);
    }
}
