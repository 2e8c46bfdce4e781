/*
 * Outcome of refreshing filter lists: one source per list refreshed, whether the refresh was
 * cancelled, and whether any list's text changed.
 */
package unnamed;

import java.util.ArrayList;

public final class RefreshResult {
    public final ArrayList<FilterSource> results = new ArrayList<>();
    public boolean cancelled;
    public boolean changed;
}
