/*
 * State of one filter list as a refresh leaves it: status ("fresh", "not_modified", "updated",
 * "failed" or null before any refresh), the error text, rule count and last fetch time.
 */
package unnamed;

public final class FilterSource {
    public final String id;
    public final String name;
    public final String site;
    public String status;
    public String error;
    public int ruleCount;
    public long updatedAt;

    public FilterSource(FilterList list) {
        this.id = list.id;
        this.name = list.name;
        this.site = list.site;
    }
}
