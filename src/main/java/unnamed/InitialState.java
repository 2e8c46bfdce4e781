/*
 * The state before anything was read: version 0, replaced by any state.
 */
package unnamed;

public final class InitialState extends DataState {
    public static final InitialState INSTANCE = new InitialState();

    private InitialState() {
        super(0);
    }
}
