/*
 * What the PGS parser gathers across the sections of one display set: the palette as ARGB
 * colors, the run-length bitmap data (its limit is the announced size, its position how much has
 * arrived), the plane and bitmap sizes and the bitmap position.
 */
package unnamed;

public final class PgsCueBuilder {
    public final int[] colors = new int[256];
    public final ParsableBytes bitmapData = new ParsableBytes();
    public int planeWidth;
    public int planeHeight;
    public int bitmapX;
    public int bitmapY;
    public int bitmapWidth;
    public int bitmapHeight;
    public boolean colorsSet;
}
