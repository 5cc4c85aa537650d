/*
 * Robolectric tests for data-side helpers: a byte-string codec, decrypt-cipher setup from a
 * stream, serial executors, task dispatchers, coroutine glue for transactions and suspending
 * calls, a change-log query and semaphore segment creators. The file-level suppression lets the
 * tests reach internal members. done stores any result it receives in got, so a test can inspect a
 * resumption that happens after the code under test has returned COROUTINE_SUSPENDED. Scope wraps
 * a given context so that the same coroutine can be tried with and without a TransactionElement.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app

import android.database.sqlite.SQLiteDatabase
import android.os.Handler
import android.os.Looper
import apierror.ApiError
import app.core.ObjectDispatcher
import app.coroutines.ContextContinuation
import app.coroutines.ContextualContinuation
import app.dispatch.ProxyDispatcher
import app.factory.ProviderFactory
import app.tasks.*
import app.text.SuspendCallHelper
import appsetid.AppSetIdClient
import chain.ChainedFuture
import coroutines.semaphore.SemaphoreSegmentCreator
import coroutines.semaphore.SemaphoreSegmentCreatorAlt
import fallback.FallbackClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.sync.SemaphoreSegment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import task.TaskImpl
import taskfactory.TaskFactory
import util.codec.ByteStringCodec.Companion as Codec
import java.io.ByteArrayInputStream
import java.io.IOException
import java.util.ArrayDeque
import java.util.concurrent.*
import javax.crypto.Cipher
import javax.crypto.spec.*
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

@RunWith(RobolectricTestRunner::class)
class DataGlueTest {

    private var got: Result<Any?>? = null
    private val done = object : Continuation<Any?> {
        override val context = EmptyCoroutineContext
        override fun resumeWith(result: Result<Any?>) { got = result }
    }
    private val ise = IllegalStateException::class.java
    private class Scope(override val coroutineContext: CoroutineContext) : CoroutineScope

    @Test
    fun byteStringsDecodeBase64AndHexAndCopyBytes() {
        // Reads the decoded bytes as ISO-8859-1, which maps each byte to one char, so that raw
        // bytes can be compared as strings; the result is null when decoding is rejected.
        fun s(x: String) = Codec.decodeBase64(x)?.a?.let { String(it, Charsets.ISO_8859_1) }
        // Trailing CR, LF, space and tab are ignored, and unpadded input is accepted.
        assertEquals("Hello", s("SGVsbG8=\r\n \t"))
        assertEquals("Hi!?", s("SGkhPw"))
        // '_' decodes like '/' (63) and '-' like '+' (62). The bits 111110 111111 111111 111110
        // regroup into the bytes fb ff fe.
        assertEquals("\u00fb\u00ff\u00fe", s("+/_-"))
        // These inputs are rejected: padding in the middle, a length of 5 that leaves one char in
        // the last group, and a char outside the alphabet.
        for (bad in listOf("SG=sbG8", "SGVsb", "SGV*")) assertNull(s(bad))
        // Hex digits of mixed case are accepted, and an odd length of 3 throws.
        assertArrayEquals("Hello".toByteArray(), Codec.decodeHex("48656c6C6f").a)
        assertThrows(IllegalArgumentException::class.java) { Codec.decodeHex("486") }
        val utf = Codec.encodeUtf8("héllo")
        assertEquals("héllo", utf.c)
        assertArrayEquals("héllo".toByteArray(), utf.a)
        val raw = byteArrayOf(1, 2)
        val copy = Codec.fromBytes(raw)
        // fromBytes keeps a copy, so changing raw afterwards leaves the copy as it was.
        raw[0] = 9
        assertArrayEquals(byteArrayOf(1, 2), copy.a)
    }

    @Test
    fun decryptCipherReadsItsIvAndLeavesTheCiphertext() {
        val key = SecretKeySpec(ByteArray(16) { it.toByte() }, "AES")
        val plain = "secret".toByteArray()
        // Kinds 9, 11 and 3 cover ECB with no IV, CBC with a 16-byte IV and GCM with a 12-byte IV
        // and a 128-bit tag. The stream holds the IV followed by the ciphertext, so
        // initDecryptCipher has to consume exactly n bytes before the rest will decrypt.
        for ((kind, alg, n) in listOf(Triple(9, "AES/ECB/PKCS5Padding", 0), Triple(11, "AES/CBC/PKCS5Padding", 16), Triple(3, "AES/GCM/NoPadding", 12))) {
            val iv = ByteArray(n) { (it * 7).toByte() }
            val enc = Cipher.getInstance(alg)
            enc.init(Cipher.ENCRYPT_MODE, key, when (n) { 0 -> null; 16 -> IvParameterSpec(iv); else -> GCMParameterSpec(128, iv) })
            val stream = ByteArrayInputStream(iv + enc.doFinal(plain))
            val dec = Cipher.getInstance(alg)
            ProviderFactory(kind).initDecryptCipher(dec, key, stream)
            assertArrayEquals(plain, dec.doFinal(stream.readBytes()))
            // A stream one byte shorter than the IV makes initialization throw IOException.
            if (n > 0) assertThrows(IOException::class.java) {
                ProviderFactory(kind).initDecryptCipher(dec, key, ByteArrayInputStream(ByteArray(n - 1)))
            }
        }
    }

    @Test
    fun serialModesRunOneTaskAtATimeEvenAfterAThrow() {
        // The queue q takes the place of the underlying executor. The second SerialExecutor wraps
        // a B.a_2 subclass whose execute also queues into q.
        val q = ArrayDeque<Runnable>()
        for (s in listOf(SerialExecutor(Executor { q.add(it) }), SerialExecutor(object : B.a_2(Handler(Looper.getMainLooper())) {
            override fun execute(command: Runnable) { q.add(command) }
        }))) {
            val log = ArrayList<Int>()
            s.execute { log += 1; throw IllegalStateException() }
            s.execute { log += 2 }
            // Only one task reaches q while the first one is still unfinished.
            assertEquals(1, q.size)
            // The throw propagates out of run, yet the second task is still handed on, so a
            // failing task does not stall the executor.
            assertThrows(ise) { q.poll().run() }
            assertEquals(1, q.size)
            q.poll().run()
            // Once the queue has drained, a new execute goes straight to q again.
            s.execute { log += 3 }
            q.poll().run()
            assertEquals(listOf(1, 2, 3), log)
            assertTrue(q.isEmpty())
        }
    }

    @Test
    fun rejectionGoesToHandlerOrCallbackAndIsRethrown() {
        val state = z4.i_2()
        val seen = ArrayList<Any>()
        // The wrapped executor rejects every task. The exception first goes to the last callback
        // and is rethrown; after state.close() the handler callback gets it instead, and it is
        // still rethrown.
        val s = SerialExecutor(Executor { throw RejectedExecutionException() }, x.a_2(state), { seen += "handler" }, { seen += it })
        val e = assertThrows(RejectedExecutionException::class.java) { s.execute {} }
        state.close()
        assertThrows(RejectedExecutionException::class.java) { s.execute {} }
        assertEquals(listOf(e, "handler"), seen)
    }

    @Test
    fun dispatcherCompletesOnceAndThrowsOnASecondTry() {
        val a = ProxyDispatcher(25)
        // Kinds 25 and 19 complete their TaskImpl target once, by result, by failure delivered to
        // the listener, or by cancellation. Any second completion of any sort throws
        // IllegalStateException.
        a.trySetResult(1)
        assertEquals(1, (a.target as TaskImpl).result)
        val b = ProxyDispatcher(19)
        var failed: Exception? = null
        (b.target as TaskImpl).addOnFailureListener({ failed = it }, Runnable::run)
        val boom = IOException()
        b.trySetException(boom)
        assertSame(boom, failed)
        val c = ProxyDispatcher(25)
        c.ensureCancellable()
        assertTrue((c.target as TaskImpl).canceled)
        for (d in listOf(a, b, c)) for (again in listOf({ d.trySetResult(2) }, { d.trySetException(boom) }, { d.ensureCancellable() }))
            assertThrows(ise, again)
        val chain = ChainedFuture()
        // Setting the chain's result from its own completer throws and leaves the chain open, so
        // it can still be completed with 4.
        assertThrows(ise) { ProxyDispatcher(0, chain).setFutureResult(chain.completer!!) }
        chain.completer!!.set(4)
        assertEquals(4, chain.get())
    }

    @Test
    fun callableTaskRunsIntoDispatcherWithCancellationApart() {
        // Kind 17 runs the callable and completes the dispatcher's task from what the callable
        // returns.
        fun run(call: () -> Any?) = ProxyDispatcher(25).also { SwitchRunnable(Callable(call), 17, it).run() }.target as TaskImpl
        val pending = b3.g<Any?>()
        // When the returned value is still pending, the task stays incomplete until that value
        // completes with 5. A returned value that carries an error passes that error on.
        val later = run { pending }
        assertFalse(later.completed)
        pending.complete(5, null, false)
        assertEquals(5, later.result)
        val boom = IOException()
        assertSame(boom, run { b3.g<Any?>().apply { complete(null, boom, false) } }.error)
        // A CancellationException cancels the task, while any other exception becomes its error.
        assertTrue(run { throw CancellationException() }.canceled)
        assertSame(boom, run { throw boom }.error)
    }

    @Test
    fun appSetIdFailuresAreMappedByStatusCode() {
        val pool = Executors.newSingleThreadExecutor()
        // recoverTask maps failed tasks by status code: 43000 gives an internal-error message and
        // 15 a timed-out message. Code 8, non-ApiError failures, canceled tasks and successful
        // tasks are returned as they are.
        val d = ObjectDispatcher(0, AppSetIdClient(FallbackClient(pool)))
        fun fail(code: Int) = TaskFactory.forException(ApiError(ApiError.Status(code, null)))
        assertTrue(d.recoverTask(fail(43000)).c()!!.message!!.contains("internal error"))
        assertTrue(d.recoverTask(fail(15)).c()!!.message!!.contains("timed out"))
        for (t in listOf(fail(8), TaskFactory.forException(IOException()), TaskImpl().apply { trySetCanceled() }, TaskImpl().apply { trySetResult("id") }))
            assertSame(t, d.recoverTask(t))
        // Codes 43001 to 43003 and 17 go to the fallback on the one-thread pool. The pool is shut
        // down and awaited so that the fallback work is done before the messages are checked.
        val retried = listOf(43001, 43002, 43003, 17).map { d.recoverTask(fail(it)) }
        pool.shutdown()
        assertTrue(pool.awaitTermination(5, TimeUnit.SECONDS))
        for (t in retried) assertTrue(t.c()!!.message!!.startsWith("No app set ID fallback"))
    }

    @Test
    fun continuationsRethrowAFailedResult() {
        val boom = IOException()
        // invokeSuspend rethrows the exception held in a failed result, and it returns a plain
        // value unchanged.
        val failure = createFailure(boom)
        for (k in listOf(ContextContinuation(done)::invokeSuspend, ContextualContinuation(done, EmptyCoroutineContext)::invokeSuspend)) {
            assertSame(boom, assertThrows(IOException::class.java) { k(failure) })
            assertEquals(5, k(5))
        }
    }

    @Test
    fun transactionBlockRunsOnlyInsideATransaction() {
        var ran = 0
        val block: (Any?) -> Any? = { ran++; "in tx" }
        // Without a TransactionElement in the scope's context, invoke throws before the block
        // runs, so ran stays 0.
        assertThrows(ise) { TransactionCoroutine(block, done).invoke(Scope(EmptyCoroutineContext), done) }
        assertEquals(0, ran)
        assertEquals("in tx", TransactionCoroutine(block, done).invoke(Scope(TransactionElement()), done))
        var k: Continuation<Any?>? = null
        // This block keeps the continuation and suspends; invoke passes COROUTINE_SUSPENDED
        // through, and resuming k later delivers "late" to done.
        val suspending: (Any?) -> Any? = { @Suppress("UNCHECKED_CAST") k = it as Continuation<Any?>; COROUTINE_SUSPENDED }
        assertSame(COROUTINE_SUSPENDED, TransactionCoroutine(suspending, done).invoke(Scope(TransactionElement()), done))
        k!!.resume("late")
        assertEquals("late", got!!.getOrNull())
    }

    @Test
    fun changedTablesAreReadOnceAndAnSqlErrorGivesNone() {
        val db = SQLiteDatabase.create(null)
        db.execSQL("CREATE TABLE room_table_modification_log(table_id INTEGER PRIMARY KEY, invalidated INTEGER)")
        // The rows flag table ids 0 and 2 as invalidated, and the ids index into a, b, c, so the
        // first read yields {a, c}. A second read finds nothing, and once the table is dropped the
        // SQL error yields an empty set rather than a throw.
        db.execSQL("INSERT INTO room_table_modification_log VALUES (0, 1), (1, 0), (2, 1)")
        fun changes() = SetQueryContinuation(Y_2(arrayOf("a", "b", "c")), null, 1).invoke(M_2(db), done)
        assertEquals(setOf("a", "c"), changes())
        assertEquals(emptySet<String>(), changes())
        db.execSQL("DROP TABLE room_table_modification_log")
        assertEquals(emptySet<String>(), changes())
    }

    @Test
    fun sendSuspendingPassesOnlySuspension() {
        val k = ContextualContinuation(done, EmptyCoroutineContext)
        var cb: SwitchCallback? = null
        // The caller receives k and a SwitchCallback of kind 1. Its plain result is replaced by
        // Unit, while COROUTINE_SUSPENDED is passed back as it is.
        assertSame(Unit, SuspendCallHelper.sendSuspending({ url, c, comp -> assertSame(k, comp); cb = c; url }, "https://x", k))
        assertEquals(1, cb!!.kind)
        assertSame(COROUTINE_SUSPENDED, SuspendCallHelper.sendSuspending({ _, _, _ -> COROUTINE_SUSPENDED }, "u", k))
    }

    @Test
    fun segmentCreatorsMakeTheFollowingSegment() {
        // Each creator makes segment 1 linked back to segment 0, with no pointers taken.
        val first = SemaphoreSegment(0, null, 0)
        for (make in listOf(SemaphoreSegmentCreator.instance, SemaphoreSegmentCreatorAlt.instance)) {
            val next = make(1, first)
            assertEquals(1L, next.id)
            assertSame(first, next.prev)
            assertEquals(0, next.pointers.get())
        }
    }
}
