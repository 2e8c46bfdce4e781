/*
 * Factory whose models keep their state in the owner's saved-state registry (saved Bundles by key)
 * and stay attached to the owner's lifecycle (the models it holds while the owner lives). A new
 * model gets the handle the registry saved under its key, or a fresh one, and is attached.
 */
package unnamed;

import android.os.Bundle;

import java.util.Collection;
import java.util.Map;

public final class SavedStateModelFactory implements ModelFactory {
    public final Map<String, Bundle> registry;
    public final Collection<Model> lifecycle;

    public SavedStateModelFactory(Map<String, Bundle> registry, Collection<Model> lifecycle) {
        this.registry = registry;
        this.lifecycle = lifecycle;
    }

    @Override
    public Model createFromType(ModelType type, Extras extras) {
        Model model = createSimple(type.modelClass);
        model.handleKey = (String) extras.map.get(ExtrasKeys.MODEL_KEY);
        Bundle saved = registry != null ? registry.get(model.handleKey) : null;
        model.handle = saved != null ? saved : new Bundle();
        if (registry != null) {
            CoreUtils.attachHandle(model, lifecycle, registry);
        }
        return model;
    }
}
