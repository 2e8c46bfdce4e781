/*
 * Extra values handed to a ModelFactory when it creates a model, by key (see ExtrasKeys).
 */
package unnamed;

import java.util.HashMap;

public class Extras {
    public final HashMap<Object, Object> map = new HashMap<>();
}
