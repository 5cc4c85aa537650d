// Stand-in for kotlinx.coroutines' CoroutineScope (no kotlinx on the class path): a scope is its context.
package kotlinx.coroutines

import kotlin.coroutines.CoroutineContext

interface CoroutineScope {
    val coroutineContext: CoroutineContext
}
