/*
 * Shared media constants: the log tag of the media code.
 */
package unnamed;

public final class MediaDefaults {
    public static final String tag = "Media";

    private MediaDefaults() {
    }
}
