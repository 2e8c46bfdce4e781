/*
 * An unmodifiable sequence of track groups.
 */
package unnamed;

public final class TrackGroupList {
    public final int length;
    private final TrackGroupInfo[] groups;

    /**
     * Copies the given array, so later changes to the caller's array do not reach this list;
     * length is the number of groups passed.
     */
    public TrackGroupList(TrackGroupInfo... groups) {
        this.groups = groups.clone();
        this.length = groups.length;
    }

    /**
     * No bounds check of its own: an index outside 0 to length - 1 throws
     * ArrayIndexOutOfBoundsException.
     */
    public TrackGroupInfo get(int index) {
        return groups[index];
    }
}
