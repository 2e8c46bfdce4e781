/*
 * The kind of marker values compared by identity (MarkerSymbol), such as KotlinHelpers.NULL and
 * BelnetUtils.CLOSED; also what a delivery attempt answers.
 */
package unnamed;

public interface ClosedState {
}
