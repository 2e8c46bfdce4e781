/*
 * The continuation resumed when a collection handed to CacheProvider.collect finishes.
 */
package unnamed;

import kotlin.coroutines.Continuation;

public interface ResumeHandle extends Continuation<Object> {
}
