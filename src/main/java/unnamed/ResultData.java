/*
 * The result type of PlatformBridge.createEmptyResult, which always throws before making one.
 */
package unnamed;

public final class ResultData {
    private ResultData() {
    }
}
