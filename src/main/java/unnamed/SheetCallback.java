/*
 * Bottom sheet callback made by PlatformBridge's bottom-sheet constructor: its kind and the bridge
 * it reports to. The constructor does not register it with the sheet.
 */
package unnamed;

public final class SheetCallback {
    public final int kind;
    public final PlatformBridge bridge;

    public SheetCallback(int kind, PlatformBridge bridge) {
        this.kind = kind;
        this.bridge = bridge;
    }
}
