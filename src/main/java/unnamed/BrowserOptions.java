/*
 * Value holder for one flag, with equality, hashing and text form all derived from that flag.
 */
package unnamed;

public final class BrowserOptions {
    public final boolean showTitle;

    public BrowserOptions(boolean showTitle) {
        this.showTitle = showTitle;
    }

    public final boolean equals(Object obj) {
        // The class must match exactly, so a subclass instance never equals a BrowserOptions.
        if (obj != null && obj.getClass().equals(BrowserOptions.class)) {
            if (this != obj) {
                return ValueUtils.booleansEqual(this.showTitle, ((BrowserOptions) obj).showTitle);
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
        // The class hash is mixed in, so instances of other single-flag types hash differently.
        return ValueUtils.booleanHash(this.showTitle) + (BrowserOptions.class.hashCode() * 31);
    }

    public final String toString() {
        return "BrowserOptions(showTitle=" + this.showTitle + ')';
    }
}
