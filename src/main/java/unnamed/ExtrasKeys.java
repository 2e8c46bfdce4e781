/*
 * Keys of Extras. MODEL_KEY holds the key the model is stored under.
 */
package unnamed;

public final class ExtrasKeys {
    public static final ExtrasKeys MODEL_KEY = new ExtrasKeys("MODEL_KEY");

    private final String name;

    private ExtrasKeys(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
