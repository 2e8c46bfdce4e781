/*
 * Options passed along with an image to decode; the default decoder needs none of them and
 * decodes at the image's own size.
 */
package unnamed;

public final class DecodeOptions {
}
