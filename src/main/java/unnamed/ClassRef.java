/*
 * Reference to a class, possibly a primitive one, through its Java class.
 */
package unnamed;

public final class ClassRef {
    public final Class<?> javaClass;

    public ClassRef(Class<?> javaClass) {
        this.javaClass = javaClass;
    }
}
