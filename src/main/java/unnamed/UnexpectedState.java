/*
 * A state that should never be seen; updateState logs it as a bug and writes nothing.
 */
package unnamed;

public final class UnexpectedState extends DataState {
    public UnexpectedState(int version) {
        super(version);
    }
}
