/*
 * Answer side of a channel method call, supplied by the caller: a successful result, or word that
 * the method is not implemented.
 */
package unnamed;

public interface ResultSink extends ChannelResult {
    void success(Object result);

    void notImplemented();
}
