/*
 * Kind of decryption a DRM session needs for a format.
 */
package unnamed;

public enum CryptoKind {
    /** No decryption. */
    NONE
}
