/*
 * Object used only as a lock; the id tells the locks apart.
 */
package unnamed;

public final class SyncToken {
    public final int id;

    public SyncToken(int id) {
        this.id = id;
    }
}
