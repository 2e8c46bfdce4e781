/*
 * One part of a CompositeSpec.
 */
package unnamed;

public interface SpecPart {
}
