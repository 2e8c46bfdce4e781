/*
 * A model kept in a ModelStore across owner recreation. A model made by SavedStateModelFactory
 * carries a saved-state handle: a Bundle saved in the owner's registry under handleKey. clear is
 * called when the store drops the model; a cleared model is no longer in use.
 */
package unnamed;

import android.os.Bundle;

public class Model {
    public String handleKey;
    public Bundle handle;
    public boolean cleared;

    public void clear() {
        cleared = true;
    }
}
