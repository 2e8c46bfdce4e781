/*
 * What a PlatformBridge is attached to and detached from (onAttach, onDetach).
 */
package unnamed;

public interface AttachTarget {
}
