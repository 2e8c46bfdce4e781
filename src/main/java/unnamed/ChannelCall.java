/*
 * A method call arriving on a platform channel, by its method name.
 */
package unnamed;

public final class ChannelCall {
    public final String method;

    public ChannelCall(String method) {
        this.method = method;
    }
}
