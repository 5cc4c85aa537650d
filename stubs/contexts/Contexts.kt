// Stand-in for Kotlin's coroutine context types under neutral names (contexts).
package contexts

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext

interface ExecContext : CoroutineContext

object EmptyExecContext : ExecContext, CoroutineContext by EmptyCoroutineContext

/** Whatever a finished step resumes. */
interface ResumeTarget : Continuation<Any?>
