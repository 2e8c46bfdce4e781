/*
 * Receives download progress; kind 15 writes it into the AdBlockManager that owns the refresh
 * handle, where the status JSON reads it.
 */
package unnamed;

public final class ProgressCallback {
    public final int kind;
    public final CallbackHandle handle;

    public ProgressCallback(int kind, CallbackHandle handle) {
        this.kind = kind;
        this.handle = handle;
    }

    /** total is -1 when the size is not known. */
    public void onProgress(long downloaded, long total) {
        AdBlockManager manager = (AdBlockManager) handle.owner;
        manager.downloadTotalBytes = total;
        manager.downloadedBytes = downloaded;
    }
}
