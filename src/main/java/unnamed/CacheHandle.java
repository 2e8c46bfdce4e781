/*
 * A media cache that a CacheProvider hands out; the DRM stand-in has none.
 */
package unnamed;

public interface CacheHandle {
}
