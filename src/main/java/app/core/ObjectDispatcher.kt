/*
 * Implements many unrelated callback interfaces in one class, where the integer kind picks what
 * each call does and target holds the object that behaviour works on. The secondary constructors
 * pick the kind and build or receive the target. Each override casts target to the one type it
 * expects, so calling a method whose kind does not match fails with a ClassCastException. The work
 * spans binder transactions, camera zoom limits, text layout metrics, menu hover handling, cache
 * entity serialization, capture-session failure cleanup, outbox setup and app set ID error
 * mapping.
 */
package app.core

import android.content.ClipDescription
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.TotalCaptureResult
import android.net.Uri
import android.os.Build
import android.os.Parcel
import android.os.SystemClock
import android.text.Layout
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.SparseIntArray
import android.view.Choreographer
import android.view.MenuItem
import android.widget.TextView

import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.camera.camera2.internal.compat.quirk.AeFpsRangeLegacyQuirk
import androidx.camera.camera2.internal.compat.quirk.CaptureSessionOnClosedNotCalledQuirk
import androidx.camera.camera2.internal.compat.quirk.ExtraCroppingQuirk
import androidx.fragment.app.C_2

import com.google.android.gms.tasks.Task

import io.sentry.H1_2
import io.sentry.I1_2
import io.sentry.L2_2
import io.sentry.R0_2
import io.sentry.android.core.L_2
import io.sentry.android.core.P_2
import io.sentry.d0_2
import io.sentry.j1_2
import io.sentry.k2_2

import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.ByteArrayInputStream
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStream
import java.io.OutputStreamWriter
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

import apierror.ApiError
import appsetid.AppSetIdClient
import binderservice.BinderApi
import binderservice.BinderClient
import binderservice.BinderRequest
import binderservice.ResultBinder
import cameracompat.CameraCharacteristicsWrapper
import capture.CaptureSession
import capture.CaptureSessionRepository
import capture.ZoomControl
import checks.Preconditions
import devicequirks.DeviceQuirks
import fallback.FallbackClient
import futures.DispatchRunnable
import futures.ResultCallback
import inputcontent.ContentInfoApi25
import ipc.ParcelHelper
import menu.HoverRunnable
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.MenuPopup
import menuview.ItemClickListener
import menuview.MenuHoverListener
import quirks.QuirkSet
import remote.BinderCall
import requestoptions.OptionsBuilder
import service.ServiceClient
import support.ContentInfoLegacy
import support.ServiceRequest
import taskfactory.TaskFactory
import taskutil.TaskImpl
import taskutil.TaskSource
import textsupport.TextViewHelper

/**
 * Callback object whose behaviour is selected by [kind]; [target] holds the state used by that kind.
 */
class ObjectDispatcher(
    val kind: Int,
    var target: Any?
) : BinderCall, I1_2, io.sentry.android.replay.util.k_2, io.sentry.cache.tape.e_2<io.sentry.e_2>,
    io.sentry.featureflags.b_2, MenuHoverListener, MenuCallback, ItemClickListener, ZoomControl,
    ResultCallback<Void?>, Cloneable {

    /**
     * The api argument is not kept; kind 14 stores the request, which accept later reads through
     * its non-2 branch.
     */
    constructor(api: BinderApi, request: BinderRequest) : this(14, request)

    /**
     * Kind 25 stores whatever the quirk set returns for the closed-not-called quirk. Any other
     * kind stores field a of the legacy AE FPS range quirk, or null when the set has no such
     * quirk.
     */
    constructor(container: QuirkSet, kind: Int) : this(
        kind,
        when (kind) {
            25 -> container.get(CaptureSessionOnClosedNotCalledQuirk::class.java)
            else -> {
                val quirk = container.get(AeFpsRangeLegacyQuirk::class.java)
                if (quirk == null) {
                    null
                } else {
                    quirk.a
                }
            }
        }
    )

    /**
     * The kind picks a default target, for example 15 gives a counter starting at 0 and 28 gives
     * no target. Kinds not listed get an empty SparseIntArray.
     */
    constructor(kind: Int) : this(
        kind,
        when (kind) {
            4 -> L_2(R0_2.a)
            7 -> io.sentry.util.a_2()
            8 -> io.sentry.transport.q_2()
            15 -> AtomicInteger(0)
            26 -> DeviceQuirks.quirks.get(ExtraCroppingQuirk::class.java)
            27 -> Choreographer.getInstance()
            28 -> null
            else -> SparseIntArray()
        }
    )

    /**
     * Kind 29 wraps the view in a helper rather than storing the view itself.
     */
    constructor(view: TextView) : this(29, TextViewHelper(view))

    /**
     * Kind 10; on API 25 and above the content info uses the API 25 class, and below it the legacy
     * class gets the same three values plus the constant 7.
     */
    constructor(linkUri: Uri, clipDescription: ClipDescription, imageUri: Uri) : this(
        10,
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            ContentInfoApi25(linkUri, clipDescription, imageUri)
        } else {
            ContentInfoLegacy(linkUri, clipDescription, imageUri, 7)
        }
    )

    override fun onCaptureResult(partialResult: TotalCaptureResult) {
    }

    /**
     * Kind 2 sends a ServiceRequest to a ServiceClient. Every other kind treats the pair as a
     * BinderClient and a BinderRequest, so the caller must match the kind to the client type.
     */
    override fun accept(e: Any?, consumer: Any?) {
        when (kind) {
            2 -> {
                val client = e as ServiceClient
                @Suppress("UNCHECKED_CAST")
                val completer = consumer as TaskSource<Void?>
                val proxy = client.q()
                val request = target as ServiceRequest
                // The parcel comes from the shared pool, so it is recycled in finally even when
                // transact throws.
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(proxy.descriptor)
                ParcelHelper.writeTyped(parcel, request)
                try {
                    // Transaction code 1 with flag 1, the one-way flag, so no reply parcel is
                    // needed.
                    proxy.remote.transact(1, parcel, null, 1)
                } finally {
                    parcel.recycle()
                }
                // Reached only when transact did not throw, so the task completes with null only
                // after the request was handed off.
                completer.setResult(null)
            }
            else -> {
                val client = e as BinderClient
                @Suppress("UNCHECKED_CAST")
                val completer = consumer as TaskSource<Any?>
                // The completer is wrapped in a binder object that is written into the parcel so
                // the remote side has an object to call back on.
                val resultBinder = ResultBinder(completer, 1)
                val proxy = client.q()
                val request = target as BinderRequest
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(proxy.descriptor)
                @Suppress("UNUSED_VARIABLE")
                val marker = ParcelHelper.marker
                // The receiver reads fields in write order: token, callback binder, request, a
                // null binder, then sent one-way with code 2. Changing this order breaks the
                // protocol.
                parcel.writeStrongBinder(resultBinder)
                ParcelHelper.writeTyped(parcel, request)
                parcel.writeStrongBinder(null)
                proxy.transactOneWay(parcel, 2)
            }
        }
    }

    /**
     * Clamps the reported limit to at least 1.0: a missing value or 0.5 gives 1.0, while 4.0 stays
     * 4.0. With getMinZoom this keeps the range at 1.0 to max.
     */
    override fun getMaxZoom(): Float {
        val maxZoom = (target as CameraCharacteristicsWrapper)
            .get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
        if (maxZoom == null) {
            return 1.0f
        }
        if (maxZoom < 1.0f) {
            return 1.0f
        }
        return maxZoom
    }

    /**
     * Top pixel of the given line; i gives its bottom and m the line count, all read from the same
     * Layout target.
     */
    override fun c(line: Int): Int {
        return (target as Layout).getLineTop(line)
    }

    /**
     * Returns a new kind 7 instance with a freshly built target, so no state is shared with this
     * one.
     */
    override fun clone_2(): io.sentry.featureflags.b_2 {
        return ObjectDispatcher(7)
    }

    /**
     * Closes whatever the target's a() returns and reports no value.
     */
    override fun d(): io.sentry.protocol.h_2? {
        (target as io.sentry.util.a_2).a().close()
        return null
    }

    /**
     * All pending messages are cleared first (null token), so at most one delayed hover action is
     * queued at a time.
     */
    override fun onHoverEnter(menu: MenuModel, item: MenuItemModel) {
        val popup = target as MenuPopup
        val handler = popup.handler
        handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.shownMenus
        val size = shownMenus.size
        var index = 0
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            // The match is by identity. If the hovered menu is not among the shown menus, the
            // method returns without posting anything.
            if (menu === shownMenus[index].menu) {
                break
            }
            index++
        }
        if (index == -1) {
            return
        }
        // The hover action is bound to the menu shown after the hovered one.
        index++
        val nextInfo = if (index < shownMenus.size) shownMenus[index] else null
        // Posted with the menu as token after 200 ms, so onHoverExit for that menu can cancel it.
        // If the hovered menu is last of three, nextInfo is null.
        handler.postAtTime(HoverRunnable(this, nextInfo, item, menu), menu, SystemClock.uptimeMillis() + 200L)
    }

    /**
     * Closing the writer through use flushes it and also closes the given stream.
     */
    @Throws(IOException::class)
    override fun f(value: io.sentry.e_2, stream: OutputStream) {
        BufferedWriter(OutputStreamWriter(stream, io.sentry.cache.g.c)).use { writer ->
            (target as io.sentry.cache.g).a.getSerializer().a(value, writer)
        }
    }

    /**
     * Any failure, including bad bytes or a serializer error, is logged at ERROR and gives null
     * instead of throwing.
     */
    override fun g(bytes: ByteArray): io.sentry.e_2? {
        val cache = target as io.sentry.cache.g
        try {
            BufferedReader(InputStreamReader(ByteArrayInputStream(bytes), io.sentry.cache.g.c)).use { reader ->
                return cache.a.getSerializer().c(reader, io.sentry.e_2::class.java)
            }
        } catch (e: Throwable) {
            cache.a.getLogger().d(k2_2.ERROR, e, "Error reading entity from scope cache")
            return null
        }
    }

    override fun getMinZoom(): Float {
        return 1.0f
    }

    override fun i(line: Int): Int {
        return (target as Layout).getLineBottom(line)
    }

    override fun onModeChange(menu: MenuModel) {
        val listener = (target as ActionMenuView).u
        if (listener != null) {
            listener.onModeChange(menu)
        }
    }

    override fun onHoverExit(menu: MenuModel, item: MenuItem) {
        (target as MenuPopup).handler.removeCallbacksAndMessages(menu)
    }

    override fun onItemSelected(menu: MenuModel, item: MenuItem): Boolean {
        // Returns true as soon as one entry in the toolbar's list reports true, and false if there
        // is no listener or none does.
        val clickListener = (target as ActionMenuView).z
        if (clickListener != null) {
            @Suppress("UNCHECKED_CAST")
            val providers = ((clickListener as ObjectDispatcher).target as Toolbar).G.c as CopyOnWriteArrayList<C_2>
            for (provider in providers) {
                if (provider.a.p()) {
                    return true
                }
            }
        }
        return false
    }

    override fun m(): Int {
        return (target as Layout).getLineCount()
    }

    /**
     * When the layout is ellipsized to less than its full width, the right edge is that width, so
     * ellipsized 120 with width 200 gives 120. Otherwise the line's own right edge is used.
     */
    override fun n(line: Int): Float {
        val layout = target as Layout
        return if (layout.getEllipsizedWidth() > 0 && layout.getEllipsizedWidth() < layout.getWidth()) {
            layout.getEllipsizedWidth().toFloat()
        } else layout.getLineRight(line)
    }

    // Colour of the longest foreground colour span, made fully opaque.
    override fun o(): Int? {
        val layout = target as Layout
        if (layout.getText() !is Spanned) {
            return null
        }
        val spanned = layout.getText() as Spanned
        val foregroundColorSpans = spanned.getSpans(
            0,
            layout.getText().length, ForegroundColorSpan::class.java
        )
        // Starting at Int.MIN_VALUE lets even a zero-length span win. The strict greater-than
        // keeps the earlier span on ties.
        var length = Int.MIN_VALUE
        var color: Int? = null
        for (foregroundColorSpan in foregroundColorSpans) {
            val spanStart = (layout.getText() as Spanned).getSpanStart(foregroundColorSpan)
            val spanEnd = (layout.getText() as Spanned).getSpanEnd(foregroundColorSpan)
            // Spans whose start or end is -1 are skipped.
            if (spanStart != -1 && spanEnd != -1) {
                val spanLength = spanEnd - spanStart
                if (spanLength > length) {
                    color = foregroundColorSpan.getForegroundColor()
                    length = spanLength
                }
            }
        }
        if (color != null) {
            // Forces alpha to full, so 0x80FF0000 becomes 0xFFFF0000.
            return color or 0xff000000.toInt()
        }
        return null
    }

    /**
     * Surfaces are released under the session lock and the field is cleared, so a later pass finds
     * null and releases nothing twice. The onClosed callbacks run outside the lock.
     */
    override fun onFailure(th: Throwable) {
        val session = target as CaptureSession
        synchronized(session.lock) {
            val surfaces = session.surfaces
            if (surfaces != null) {
                for (surface in surfaces) {
                    surface.release()
                }
                session.surfaces = null
            }
        }
        session.sessionCallbacks.onClosed()
        val repository: CaptureSessionRepository = session.repository
        // Sessions listed before this one in the repository get the same cleanup. The loop stops
        // at this session, so later ones are untouched.
        for (next in repository.getSessions()) {
            if (next === session) {
                break
            }
            synchronized(next.lock) {
                val surfaces = next.surfaces
                if (surfaces != null) {
                    for (surface in surfaces) {
                        surface.release()
                    }
                    next.surfaces = null
                }
            }
            next.sessionCallbacks.onClosed()
        }
        // Only the failed session is removed from the tracked set, under the repository lock.
        synchronized(repository.lock) {
            @Suppress("UNCHECKED_CAST")
            (repository.trackedSessions as LinkedHashSet<Any?>).remove(session)
        }
    }

    /**
     * Success needs no work; only failure releases surfaces.
     */
    override fun onSuccess(result: Void?) {
    }

    /**
     * Both arguments are checked first. An observer is built only when the outbox path exists and
     * passes the I1_2.B check; otherwise an error is logged and null is returned.
     */
    override fun p(scopes: d0_2, options: L2_2): H1_2? {
        Preconditions.requireNonNull(scopes, "Scopes are required")
        Preconditions.requireNonNull(options, "SentryOptions is required")
        val outboxPath = (target as io.sentry.android.core.o_2).b.getOutboxPath()
        if (outboxPath != null && I1_2.B(outboxPath, options.getLogger())) {
            val envelopeProcessor = j1_2(
                scopes,
                options.getEnvelopeReader(),
                options.getSerializer(),
                options.getLogger(),
                options.getFlushTimeoutMillis(),
                options.getMaxQueueSize()
            )
            val logger = options.getLogger()
            val file = File(outboxPath)
            return H1_2(logger, outboxPath, envelopeProcessor, file)
        }
        options.getLogger().l(k2_2.ERROR, "No outbox dir path is defined in options.")
        return null
    }

    override fun addRequestOptions(builder: OptionsBuilder) {
    }

    /**
     * Mirrors n: in the ellipsized case the left edge is 0, otherwise the line's own left edge.
     */
    override fun r(line: Int): Float {
        val layout = target as Layout
        return if (layout.getEllipsizedWidth() > 0 && layout.getEllipsizedWidth() < layout.getWidth()) {
            0f
        } else layout.getLineLeft(line)
    }

    override fun resetZoom() {
    }

    fun verifyCallingPackage(provider: P_2) {
        val sdkInt = Build.VERSION.SDK_INT
        // The check runs only on API 26 to 28 inclusive; on other versions the method returns
        // without checking.
        if (sdkInt >= Build.VERSION_CODES.O && sdkInt <= Build.VERSION_CODES.P) {
            val callingPackage = provider.getCallingPackage()
            val packageName = provider.getContext()!!.getPackageName()
            // A null calling package is rejected the same way as a different package. The context
            // is required non-null and throws if it is missing.
            if (callingPackage == null || callingPackage != packageName) {
                throw SecurityException("Provider does not allow for granting of Uri permissions")
            }
        }
    }

    fun recoverTask(task: Task<*>): Task<*> {
        var result = task
        val client = target as AppSetIdClient
        // Only a task that passes both the e() and canceled checks is examined. Other tasks, and
        // errors that are not ApiError, are returned unchanged.
        if (!result.e() && !(result as TaskImpl<*>).canceled) {
            val exception = result.c()
            if (exception is ApiError) {
                val code = exception.status.code
                // Codes 43001, 43002, 43003 and 17 go to the fallback. Codes 43000 and 15 become
                // failed tasks with fixed messages. Any other code, say 99, returns the original
                // task.
                if (code != 43001 && code != 43002 && code != 43003 && code != 17) {
                    if (code == 43000) {
                        return TaskFactory.forException(Exception("Failed to get app set ID due to an internal error. Please try again later."))
                    }
                    if (code == 15) {
                        return TaskFactory.forException(Exception("The operation to get app set ID timed out. Please try again later."))
                    }
                } else {
                    // Retry through the fallback client's executor.
                    val fallbackClient = client.fallbackClient as FallbackClient
                    val completer = TaskSource<Any?>()
                    // The returned task is the completer's, so its outcome depends on what the
                    // kind 21 runnable does with it.
                    fallbackClient.executor.execute(DispatchRunnable(fallbackClient, 21, completer))
                    result = completer.task
                }
            }
        }
        return result
    }

    @Throws(CloneNotSupportedException::class)
    public override fun clone(): Any {
        // Kind 7 gets a fresh instance as in clone_2. Other kinds get a shallow copy that shares
        // the same target.
        return when (kind) {
            7 -> ObjectDispatcher(7)
            else -> super.clone()
        }
    }
}
