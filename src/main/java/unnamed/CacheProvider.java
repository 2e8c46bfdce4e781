/*
 * Gives the cache handle and collects the values a flow emits.
 */
package unnamed;

public interface CacheProvider {
    CacheHandle getCache();

    Object collect(ValueCollector collector, ResumeHandle resumeHandle);
}
