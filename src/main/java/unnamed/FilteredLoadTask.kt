/*
 * Loads a store's text with the store's lock held and passes it through filters, each a
 * (String) -> String applied in order: the given list, or when null the filters of the kind 4
 * VobsubDecoder (its fourth slot). A changed text is written back, which gives a new version.
 */
package unnamed

@Suppress("UNCHECKED_CAST")
class FilteredLoadTask(private val store: Store, private val decoder: VobsubDecoder, private val filters: List<*>?) {
    /** Run through Store.Runner.run, which holds the lock. */
    suspend fun run(): DataState {
        val loaded = store.load(true) as ValueState
        var text = loaded.value as String
        for (filter in filters ?: decoder.fourth as List<*>) {
            text = (filter as (String) -> String)(text)
        }
        return if (text == loaded.value) loaded else store.write(text)
    }
}
