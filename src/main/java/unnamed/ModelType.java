/*
 * The class of model asked for; isInstance tells whether a stored model is of that class.
 */
package unnamed;

public final class ModelType {
    public final Class<?> modelClass;

    public ModelType(Class<?> modelClass) {
        this.modelClass = modelClass;
    }

    public boolean isInstance(Object obj) {
        return modelClass.isInstance(obj);
    }
}
