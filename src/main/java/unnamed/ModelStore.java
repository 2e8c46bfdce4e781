/*
 * The models of one owner, by key.
 */
package unnamed;

import java.util.HashMap;

public final class ModelStore {
    public final HashMap<String, Model> map = new HashMap<>();
}
