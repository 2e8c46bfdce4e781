/*
 * A filter list the blocker can download: its id (names the download file), name (names the
 * stored text and properties files), home site, mirror URLs tried in order, and the fewest rules
 * a download must hold to be kept.
 */
package unnamed;

import java.util.List;

public final class FilterList {
    public final String id;
    public final String name;
    public final String site;
    public final List<String> urls;
    public final int minRules;

    public FilterList(String id, String name, String site, List<String> urls, int minRules) {
        this.id = id;
        this.name = name;
        this.site = site;
        this.urls = urls;
        this.minRules = minRules;
    }
}
