/*
 * Answers method calls arriving on a platform channel.
 */
package unnamed;

public interface MethodHandler {
    void onMethodCall(ChannelCall call, ChannelResult result);
}
