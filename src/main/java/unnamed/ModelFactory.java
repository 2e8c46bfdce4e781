/*
 * Creates models. Each method by default hands on to the next, simpler one, and createSimple
 * instantiates the model class through its public no-argument constructor, so an implementation
 * that overrides nothing is the working default factory.
 */
package unnamed;

public interface ModelFactory {
    default Model createFromType(ModelType type, Extras extras) {
        return createWithExtras(type.modelClass, extras);
    }

    default Model createWithExtras(Class<?> modelClass, Extras extras) {
        return createSimple(modelClass);
    }

    default Model createSimple(Class<?> modelClass) {
        try {
            return (Model) modelClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
    }
}
