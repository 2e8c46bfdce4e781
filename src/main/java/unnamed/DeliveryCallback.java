/*
 * Told of a value delivered to a ContinuationReceiver; the receiver's onDeliver and onAttempt take it.
 */
package unnamed;

public interface DeliveryCallback {
}
