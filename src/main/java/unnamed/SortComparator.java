/*
 * Comparator chosen by kind. Kind 1 orders endpoints by priority, lowest first, then by location
 * and weight, so equal sets of endpoints always sort into the same order.
 */
package unnamed;

import java.util.Comparator;

public final class SortComparator implements Comparator<Object> {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object left, Object right) {
        if (kind != 1) {
            throw new IllegalStateException("no ordering of kind " + kind);
        }
        Endpoint a = (Endpoint) left;
        Endpoint b = (Endpoint) right;
        int order = Integer.compare(a.priority, b.priority);
        if (order == 0) {
            order = a.location.compareTo(b.location);
        }
        return order != 0 ? order : Integer.compare(a.weight, b.weight);
    }
}
