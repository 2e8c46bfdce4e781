/*
 * Media roles of PlatformBridge: a merged period's loading callback and a single-event subtitle.
 */
package unnamed;

import java.util.List;

public interface MediaDrmSupport {
    void onContinueLoadingRequested(LoadableComponent component);

    List getCues(long timeUs);

    long getEventTime(int index);

    int getEventTimeCount();

    int getNextEventTimeIndex(long timeUs);
}
