/*
 * One place a resource can be fetched from: its service location, its priority (lower is
 * preferred) and its weight among endpoints of the same priority.
 */
package unnamed;

public final class Endpoint {
    public final String location;
    public final int priority;
    public final int weight;

    public Endpoint(String location, int priority, int weight) {
        this.location = location;
        this.priority = priority;
        this.weight = weight;
    }
}
