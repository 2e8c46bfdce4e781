/*
 * Keys of Extras. MODEL_KEY holds the key the model is stored under.
 */
package unnamed;

public final class ExtrasKeys {
    public static final ExtrasKeys MODEL_KEY = new ExtrasKeys();

    private ExtrasKeys() {
    }
}
