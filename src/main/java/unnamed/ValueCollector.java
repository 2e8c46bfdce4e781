/*
 * Receives the values of a flow, one emit call (a suspend function) each.
 */
package unnamed;

import kotlinx.coroutines.flow.FlowCollector;

public interface ValueCollector extends FlowCollector<Object> {
}
