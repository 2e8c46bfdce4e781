/*
 * Callback whose behaviour is picked by index: 16 listens to the ad blocker's session stats,
 * 17 is the DNS relay's hook, 22 the default.
 */
package unnamed;

public final class IndexedCallback {
    public final int index;

    public IndexedCallback(int index) {
        this.index = index;
    }

    /** The DNS relay's hook (17): the shared ad blocker while it is enabled, else null. */
    public AdBlockManager enabledAdBlocker() {
        AdBlockManager manager = BelnetUtils.adBlockManager;
        return manager != null && manager.enabled ? manager : null;
    }
}
