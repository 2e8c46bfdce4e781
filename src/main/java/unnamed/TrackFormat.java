/*
 * Format of a media track, as far as DRM is concerned: the DRM initialization data it carries,
 * null for clear content.
 */
package unnamed;

public final class TrackFormat {
    public byte[] drmData;
}
