/*
 * A spec made of two parts, applied between a start and an end bound.
 */
package unnamed;

public final class CompositeSpec {
    public final SpecPart first;
    public final SpecPart second;
    public final SpecBound start;
    public final SpecBound end;

    public CompositeSpec(SpecPart first, SpecPart second, SpecBound start, SpecBound end) {
        this.first = first;
        this.second = second;
        this.start = start;
        this.end = end;
    }
}
