/*
 * Decodes encoded image bytes into a bitmap.
 */
package unnamed;

import android.graphics.Bitmap;
import java.nio.ByteBuffer;

public interface ImageDecoding {
    Bitmap decodeImage(ByteBuffer data, DecodeOptions options);
}
