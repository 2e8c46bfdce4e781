/*
 * Data read successfully at a version; only a strictly newer version replaces it.
 */
package unnamed;

public final class ValueState extends DataState {
    public final Object value;

    public ValueState(Object value, int version) {
        super(version);
        this.value = value;
    }
}
