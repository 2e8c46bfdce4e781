/*
 * Listener handed to BelnetUtils.updateDisplayMetrics; the display's metrics go to its delegate.
 */
package unnamed;

public final class DisplayMetricsListener {
    public final DisplayMetricsDelegate delegate;

    public DisplayMetricsListener(DisplayMetricsDelegate delegate) {
        this.delegate = delegate;
    }
}
