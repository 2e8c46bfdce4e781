/*
 * Thrown inside a filter-list refresh once its handle is cancelled; refreshAll stops on it.
 */
package unnamed;

public final class CancelledException extends RuntimeException {
}
