/*
 * A start or end bound of a CompositeSpec.
 */
package unnamed;

public interface SpecBound {
}
