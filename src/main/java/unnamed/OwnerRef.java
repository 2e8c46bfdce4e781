/*
 * Reference to the owner of a PlatformBridge, which getOwner returns.
 */
package unnamed;

public final class OwnerRef {
    public final Object owner;

    public OwnerRef(Object owner) {
        this.owner = owner;
    }
}
