// Stand-in for CallbackToFutureAdapter's Completer and Resolver under other names (completion).
package completion

/** The completer as the init tasks see it; future.Completer implements it. */
interface CompletionHandle {
    fun complete(value: Any?): Boolean
    fun fail(error: Throwable): Boolean
}

/** Gets the completer of a new future; returns a label for it. */
interface CompletionResolver {
    fun runInitTask(completer: CompletionHandle): Any?
}
