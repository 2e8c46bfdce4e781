/*
 * The party whose messages a VobsubDecoder kind 10 channel carries; the decoder keeps it in second.
 */
package unnamed

interface ChannelOwner
