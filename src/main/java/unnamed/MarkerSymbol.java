/*
 * A named marker value, compared by identity, with a number telling markers apart.
 */
package unnamed;

public final class MarkerSymbol implements ClosedState {
    public final String name;
    public final int code;

    public MarkerSymbol(String name, int code) {
        this.name = name;
        this.code = code;
    }
}
