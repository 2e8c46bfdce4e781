/*
 * Where the answer to a channel method call goes, as handed to onMethodCall; the handler answers
 * through the ResultSink view of it.
 */
package unnamed;

public interface ChannelResult {
}
