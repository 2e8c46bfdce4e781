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
    // -3.4028235E38f marks an unset value.
    public float line = -3.4028235E38f;
    public int lineType = 1;
    public int lineAnchor = 0;
    public float position = -3.4028235E38f;
    public int positionAnchor = Integer.MIN_VALUE;
    public float size = 1.0f;
    public int width = Integer.MIN_VALUE;

    public final CueSpec build() {
        int i;
        float f = this.position;
        if (f == -3.4028235E38f) {
            int i2 = this.textAlignment;
            if (i2 != 4) {
                if (i2 != 5) {
                    f = 0.5f;
                } else {
                    f = 1.0f;
                }
            } else {
                f = 0.0f;
            }
        }
        // An unset anchor becomes 0 for codes 1 and 4, 2 for codes 3 and 5, and 1 otherwise.
        int i3 = this.positionAnchor;
        if (i3 == Integer.MIN_VALUE) {
            int i4 = this.textAlignment;
            if (i4 == 1) {
                i = 0;
            } else if (i4 != 3) {
                if (i4 == 4) {
                    i = 0;
                } else if (i4 != 5) {
                    i = 1;
                } else {
                    i = 2;
                }
            } else {
                i = 2;
            }
        } else {
            i = i3;
        }
        CueSpec cue = new CueSpec();
        int i5 = this.textAlignment;
        Layout.Alignment alignment = null;
        if (i5 != 1) {
            if (i5 != 2) {
                if (i5 != 3) {
                    if (i5 == 4) {
                        alignment = Layout.Alignment.ALIGN_NORMAL;
                    } else if (i5 != 5) {
                        StringFormat.warn("Unknown textAlignment: ", i5, "WebvttCueParser");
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
        float f2 = this.line;
        int i6 = this.lineType;
        // For line type 0, an unset line or one outside 0 to 1 becomes 1.0.
        if (f2 != -3.4028235E38f && i6 == 0 && (f2 < 0.0f || f2 > 1.0f)) {
            f2 = 1.0f;
        } else if (f2 == -3.4028235E38f && i6 == 0) {
            f2 = 1.0f;
        }
        cue.line = f2;
        cue.lineType = i6;
        cue.lineAnchor = this.lineAnchor;
        cue.position = f;
        cue.positionAnchor = i;
        float f3 = this.size;
        float f4;
        // Caps the size at the room left on the anchored side: anchor 0 at 0.3 allows 0.7, anchor
        // 1 at 0.3 allows 0.6, and anchor 2 allows the position itself. An unknown anchor logs an
        // error and returns null.
        if (i == 0) {
            f4 = 1.0f - f;
        } else if (i == 1) {
            if (f <= 0.5f) {
                f4 = f * 2.0f;
            } else {
                f4 = (1.0f - f) * 2.0f;
            }
        } else if (i == 2) {
            f4 = f;
        } else {
            AppLog.error(String.valueOf(i));
            return null;
        }
        cue.size = Math.min(f3, f4);
        cue.width = this.width;
        CharSequence charSequence = this.text;
        // Without text, the text and image fields are left as CueSpec sets them.
        if (charSequence != null) {
            cue.text = charSequence;
            cue.image = null;
        }
        return cue;
    }
}
