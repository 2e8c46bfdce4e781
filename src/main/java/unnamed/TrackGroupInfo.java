/*
 * One group of tracks that carry the same content; periods pass groups around by identity.
 */
package unnamed;

public final class TrackGroupInfo {
}
