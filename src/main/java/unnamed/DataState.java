/*
 * A state of the data held by a store, with the version of the data it was read at. The kinds are
 * InitialState, ValueState, ErrorState, FinalState and UnexpectedState.
 */
package unnamed;

public abstract class DataState {
    public final int version;

    protected DataState(int version) {
        this.version = version;
    }
}
