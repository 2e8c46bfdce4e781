/*
 * One of the periods a MergedPeriod combines. Its track groups are set once it has prepared.
 */
package unnamed;

public class ChildPeriod implements LoadableComponent {
    /** Null until the child has prepared. */
    public TrackGroupList trackGroups;

    public void assertPrepared() {
        if (trackGroups == null) {
            throw new IllegalStateException("Child period is not prepared");
        }
    }
}
