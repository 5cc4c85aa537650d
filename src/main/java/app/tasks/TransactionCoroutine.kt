/*
 * A hand-written two-argument suspend lambda: invoke makes a fresh copy bound to the scope
 * argument and starts invokeSuspend, which calls block with itself as the continuation. Kind 0
 * first requires a TransactionElement in the scope's context, and other kinds run block directly.
 * label tracks progress, 0 on first entry and 1 once block has been called, so a later resume
 * returns the resumed value.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST", "EXPOSED_SUPER_CLASS")

package app.tasks

import connection.ConnectionScope
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

class TransactionCoroutine: SuspendLambda, Function2<Any?, Any?, Any?> {
	val block: Function1<Any?, Any?>
	val kind: Int
	var label: Int = 0
	var receiver: Any? = null

	constructor(
		block: Function1<Any?, Any?>,
		completion: Continuation<Any?>?,
	) : super(2, completion) {
		this.block = block
		this.kind = 0
	}
	constructor(
		completion: Continuation<Any?>?,
		block: Function1<Any?, Any?>,
		kind: Int,
	) : super(2, completion) {
		this.block = block
		this.kind = kind
	}

	/**
	 * Each invocation gets its own copy with label 0 and the scope stored as receiver, so runs
	 * never share progress.
	 */
	override fun create (value: Any?, completion: Continuation<*>): Continuation<Unit> = TransactionCoroutine(completion as Continuation<Any?>, block, kind).apply { receiver = value } as Continuation<Unit>
	/**
	 * The branches differ only in the cast applied to scope, and a scope of the wrong type throws
	 * ClassCastException.
	 */
	override fun invoke (scope: Any?, completion: Any?): Any? = when (kind) {
		0 -> (create(scope as CoroutineScope, completion as Continuation<*>) as TransactionCoroutine).invokeSuspend(Result.success(Unit))
		1 -> (create(scope as ConnectionScope, completion as Continuation<*>) as TransactionCoroutine).invokeSuspend(Result.success(Unit))
		else -> (create(scope as ConnectionScope, completion as Continuation<*>) as TransactionCoroutine).invokeSuspend(Result.success(Unit))
	}
	public override fun invokeSuspend (result: Result<Any?>): Any? {
		val COROUTINE_SUSPENDED = kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
		return when (label) {
			0 -> {
				result.throwOnFailure()
				when (kind) {
					0 -> {
						if ((receiver as CoroutineScope).coroutineContext[TransactionElement.Key] == null) error("Expected a TransactionElement in the CoroutineContext but none was found.")
						// label is set before block runs, so if block suspends, the resume enters
						// the label 1 branch instead of calling block again.
						label = 1
						block.invoke(this)
					}
					else -> {
						label = 1
						block.invoke(this)
					}
				}.let {
					when {
						it == COROUTINE_SUSPENDED -> COROUTINE_SUSPENDED
						else -> it
					}
				}
			}
			// On resume after suspension, a failed result is rethrown and a successful one becomes
			// the lambda's result.
			1 -> {
				result.throwOnFailure()
				result.getOrThrow()
			}
			else -> error("call to 'resume' before 'invoke' with coroutine")
		}
	}
}
