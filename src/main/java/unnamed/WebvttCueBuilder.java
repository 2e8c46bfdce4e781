/*
 * Gathers the settings of one WebVTT cue and turns them into a CueSpec, filling in unset values
 * from the text alignment. Alignment codes 1 and 4 map to normal layout, 2 to centre, and 3 and 5
 * to opposite. An unset position becomes 0 for code 4, 1 for code 5, and 0.5 otherwise.
 */
package unnamed;

import android.text.Layout;

public final class WebvttCueBuilder {
    public CharSequence text;
    public long startTime = 0;
    public long endTime = 0;
    /**
     * Defaults to code 2, which gives centred text.
     */
    public int textAlignment = 2;
    // -Float.MAX_VALUE marks an unset value.
    public float line = -Float.MAX_VALUE;
    public int lineType = 1;
    public int lineAnchor = 0;
    public float position = -Float.MAX_VALUE;
    public int positionAnchor = Integer.MIN_VALUE;
    public float size = 1.0f;
    public int width = Integer.MIN_VALUE;

    public final CueSpec build() {
        int anchor;
        float position = this.position;
        if (position == -Float.MAX_VALUE) {
            if (textAlignment != 4) {
                if (textAlignment != 5) {
                    position = 0.5f;
                } else {
                    position = 1.0f;
                }
            } else {
                position = 0.0f;
            }
        }
        // An unset anchor becomes 0 for codes 1 and 4, 2 for codes 3 and 5, and 1 otherwise.
        if (positionAnchor == Integer.MIN_VALUE) {
            if (textAlignment == 1) {
                anchor = 0;
            } else if (textAlignment != 3) {
                if (textAlignment == 4) {
                    anchor = 0;
                } else if (textAlignment != 5) {
                    anchor = 1;
                } else {
                    anchor = 2;
                }
            } else {
                anchor = 2;
            }
        } else {
            anchor = positionAnchor;
        }
        CueSpec cue = new CueSpec();
        Layout.Alignment alignment = null;
        if (textAlignment != 1) {
            if (textAlignment != 2) {
                if (textAlignment != 3) {
                    if (textAlignment == 4) {
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                    } else if (textAlignment != 5) {
                        StringFormat.warn("Unknown textAlignment: ", textAlignment, "WebvttCueParser");
                    } else {
                        alignment = Layout.Alignment.ALIGN_OPPOSITE;
                    }
                } else {
                    alignment = Layout.Alignment.ALIGN_OPPOSITE;
                }
            } else {
                alignment = Layout.Alignment.ALIGN_CENTER;
            }
        } else {
            alignment = Layout.Alignment.ALIGN_NORMAL;
        }
        cue.alignment = alignment;
        float line = this.line;
        // For line type 0, an unset line or one outside 0 to 1 becomes 1.0.
        if (line != -Float.MAX_VALUE && lineType == 0 && (line < 0.0f || line > 1.0f)) {
            line = 1.0f;
        } else if (line == -Float.MAX_VALUE && lineType == 0) {
            line = 1.0f;
        }
        cue.line = line;
        cue.lineType = lineType;
        cue.lineAnchor = this.lineAnchor;
        cue.position = position;
        cue.positionAnchor = anchor;
        float maxSize;
        // Caps the size at the room left on the anchored side: anchor 0 at 0.3 allows 0.7, anchor
        // 1 at 0.3 allows 0.6, and anchor 2 allows the position itself. An unknown anchor logs an
        // error and returns null.
        if (anchor == 0) {
            maxSize = 1.0f - position;
        } else if (anchor == 1) {
            if (position <= 0.5f) {
                maxSize = position * 2.0f;
            } else {
                maxSize = (1.0f - position) * 2.0f;
            }
        } else if (anchor == 2) {
            maxSize = position;
        } else {
            AppLog.error(String.valueOf(anchor));
            return null;
        }
        cue.size = Math.min(this.size, maxSize);
        cue.width = this.width;
        // Without text, the text and image fields are left as CueSpec sets them.
        if (text != null) {
            cue.text = text;
            cue.image = null;
        }
        return cue;
    }
}
