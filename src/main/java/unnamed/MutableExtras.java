/*
 * Extras made from a copy of other extras, so values put here never reach the original.
 */
package unnamed;

public final class MutableExtras extends Extras {
    public MutableExtras(Extras initial) {
        map.putAll(initial.map);
    }
}
