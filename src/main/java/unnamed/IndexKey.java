/*
 * Holds a text key; ZERO_KEY is the base-36 string for zero, set after MediaDefaults is
 * initialized.
 */
package unnamed;

public final class IndexKey {
    public static final String ZERO_KEY;
    public final String text;

    static {
        // Reading the field triggers MediaDefaults' static initialization.
        String tag = MediaDefaults.tag;
        ZERO_KEY = Integer.toString(0, 36);
    }

    public IndexKey(String text) {
        this.text = text;
    }
}
