/*
 * A value that may be absent (null).
 */
package unnamed;

public final class OptionalValue {
    public final Object value;

    public OptionalValue(Object value) {
        this.value = value;
    }
}
