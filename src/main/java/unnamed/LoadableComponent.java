/*
 * A part of a media period that loads on its own and reports through its owner's callback when it
 * wants to go on loading.
 */
package unnamed;

public interface LoadableComponent {
}
