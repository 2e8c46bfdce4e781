/*
 * A media period made of several child periods played together. It is prepared once every child
 * has prepared: pendingChildren counts those still preparing, and trackGroups then holds the
 * children's track groups in child order.
 */
package unnamed;

public final class MergedPeriod {
    /** Receives the merged period's events. */
    public interface Callback {
        void onPrepared(MergedPeriod period);

        void onContinueLoadingRequested(MergedPeriod period);
    }

    public final ChildPeriod[] children;
    public final Callback callback;
    public int pendingChildren;
    public TrackGroupList trackGroups;

    public MergedPeriod(Callback callback, ChildPeriod... children) {
        this.callback = callback;
        this.children = children;
        this.pendingChildren = children.length;
    }
}
