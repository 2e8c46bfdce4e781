/*
 * Receives a display's size in pixels and its density.
 */
package unnamed;

public interface DisplayMetricsDelegate {
    void updateDisplayMetrics(int displayId, float width, float height, float density);
}
