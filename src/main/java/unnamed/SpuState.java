/*
 * State of the VobSub parser: the IDX palette and plane size, kept across packets, and what one
 * SPU packet's control sequences set (the four display colors, the area and the offsets of the
 * two interlaced fields). decodeField turns one field's run-length data into ARGB pixels.
 */
package unnamed;

import android.graphics.Rect;

import java.util.Arrays;

public final class SpuState {
    /** RGB entries from the IDX "palette:" line, or null when the header had none. */
    public int[] palette;
    public int planeWidth;
    public int planeHeight;
    public boolean hasPlane;
    public boolean hasColors;
    public Rect area;
    public int topFieldOffset = -1;
    public int bottomFieldOffset = -1;
    /** ARGB colors for the 2-bit pixel values 0 to 3. */
    public final int[] colors = new int[4];

    /**
     * Decodes one field into pixels (area-sized, row by row): the top field fills rows 0, 2, 4...
     * and the bottom field rows 1, 3, 5... Each run code is 4, 8, 12 or 16 bits: the run length
     * followed by a 2-bit pixel value. A run of 0 fills to the end of the line, and every line
     * ends on a byte boundary.
     */
    public void decodeField(ParsableBits bits, boolean top, Rect area, int[] pixels) {
        int width = area.width();
        int height = area.height();
        for (int y = top ? 0 : 1; y < height; y += 2) {
            int rowStart = y * width;
            int x = 0;
            while (x < width) {
                int code = bits.readBits(4);
                if (code < 0x4) {
                    code = (code << 4) | bits.readBits(4);
                    if (code < 0x10) {
                        code = (code << 4) | bits.readBits(4);
                        if (code < 0x40) {
                            code = (code << 4) | bits.readBits(4);
                        }
                    }
                }
                int run = code >> 2;
                int end = run == 0 ? width : Math.min(x + run, width);
                Arrays.fill(pixels, rowStart + x, rowStart + end, colors[code & 3]);
                x = end;
            }
            bits.byteAlign();
        }
    }

    /** The palette entry as an opaque color; an index past the palette gives transparent. */
    public static int paletteColor(int index, int[] palette) {
        return index < palette.length ? 0xFF000000 | palette[index] : 0;
    }

    /** The color with its alpha set from a 4-bit value (0 transparent, 15 opaque). */
    public static int withAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha * 0x11) << 24);
    }
}
