/*
 * A WebVTT cue as WebvttCueBuilder builds it: text (or an image), alignment and placement.
 */
package unnamed;

import android.graphics.Bitmap;
import android.text.Layout;

public final class CueSpec {
    public CharSequence text;
    public Bitmap image;
    public Layout.Alignment alignment;
    public float line;
    public int lineType;
    public int lineAnchor;
    public float position;
    public int positionAnchor;
    public float size;
    public int width;
}
