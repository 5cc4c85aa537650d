/*
 * One class implements many unrelated callback interfaces and reads its integer kind, fixed at
 * construction, only where a method must choose between behaviors. Kind selects the cipher
 * parameters in initDecryptCipher and the view manager that get creates. The other callbacks
 * ignore kind. The only field is the read-only kind, so instances carry no mutable state and their
 * callbacks may run in any order.
 */
package app.factory

import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import androidx.camera.core.Preview
import androidx.camera.core.SurfaceRequest
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import app.tracing.TraceListener
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.NativeMap
import com.facebook.react.devsupport.inspector.TracingState
import com.facebook.react.devsupport.inspector.TracingStateListener
import com.facebook.react.modules.debug.DevSettingsModule
import com.facebook.react.runtime.ReactHostInspectorTarget
import com.facebook.react.uimanager.UIConstantsProviderBinding
import com.facebook.react.uimanager.W_2
import com.facebook.react.views.drawer.ReactDrawerLayoutManager
import com.facebook.react.views.image.ReactImageManager
import com.facebook.react.views.modal.ReactModalHostManager
import com.facebook.react.views.safeareaview.ReactSafeAreaViewManager
import com.facebook.react.views.scroll.ReactHorizontalScrollContainerViewManager
import com.facebook.react.views.scroll.ReactHorizontalScrollViewManager
import com.facebook.react.views.scroll.ReactNestedScrollViewManager
import com.facebook.react.views.scroll.ReactScrollViewManager
import com.facebook.react.views.swiperefresh.SwipeRefreshLayoutManager
import com.facebook.react.views.switchview.ReactSwitchManager
import com.facebook.react.views.text.PreparedLayoutTextViewManager
import com.facebook.react.views.text.ReactTextViewManager
import com.facebook.react.views.text.SelectableTextViewManager
import com.facebook.react.views.textinput.ReactTextInputManager
import com.facebook.react.views.unimplementedview.ReactUnimplementedViewManager
import com.facebook.react.views.view.ReactViewManager
import executors.CameraExecutors
import featureflags.FeatureFlags
import filters.Filter
import io.sentry.I_2
import io.sentry.b2
import io.sentry.y2_2
import items.Item
import java.io.ByteArrayInputStream
import java.io.IOException
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.Key
import javax.crypto.Cipher
import javax.crypto.spec.GCMParameterSpec
import javax.crypto.spec.IvParameterSpec
import javax.inject.Provider
import listeners.FailureListener

class ProviderFactory(val kind: Int) : Preview.SurfaceProvider, Filter<Item>, y2_2, OnApplyWindowInsetsListener, FailureListener, TracingStateListener, UIConstantsProviderBinding.DefaultEventTypesProvider, Provider<Any> {
	/**
	 * Both arguments are unused and the instance gets kind 1, which matches no explicit branch, so
	 * get returns a horizontal scroll container manager and initDecryptCipher uses GCM.
	 */
	constructor (module: DevSettingsModule, name: String): this(1)
	/**
	 * The listener is unused, and kind 14 likewise falls to the default branches of get and
	 * initDecryptCipher.
	 */
	constructor (listener: TraceListener): this(kind = 14)

	override fun onApplyWindowInsets (v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
		// system bars and display cutout
		val bars = insets.getInsets(135)
		// This replaces any padding v already had, and the insets are returned unconsumed so they
		// still reach v's children.
		v.setPadding(bars.left, bars.top, bars.right, bars.bottom)
		return insets
	}

	/**
	 * Every item passes, whatever its contents.
	 */
	override fun apply (item: Item): Boolean = true

	@Throws(IOException::class, InvalidAlgorithmParameterException::class, InvalidKeyException::class)
	fun initDecryptCipher (cipher: Cipher, key: Key, stream: ByteArrayInputStream) {
		// Kind 9 needs no IV, kind 11 reads a 16-byte IV for a plain IV spec, and any other kind
		// reads a 12-byte nonce with a 128-bit GCM tag; the stream is left just past the bytes
		// read.
		val iv = when (kind) {
			// The return leaves initDecryptCipher at once, so the final init with an IV spec never
			// runs for kind 9.
			9 -> return cipher.init(Cipher.DECRYPT_MODE, key)
			11 -> {
				val ivv = ByteArray(16)
				// A short read throws rather than initializing with a partly filled IV; with 10
				// bytes left, read returns 10, not 16, and at end of stream it returns -1.
				if (stream.read(ivv, 0, ivv.size) != ivv.size) throw IOException("Input stream has insufficient data.")
				IvParameterSpec(ivv)
			}
			else -> {
				val ivv = ByteArray(12)
				if (stream.read(ivv, 0, ivv.size) != ivv.size) throw IOException("Input stream has insufficient data.")
				GCMParameterSpec(128, ivv)
			}
		}
		cipher.init(Cipher.DECRYPT_MODE, key, iv)
	}

	/**
	 * Five fields of the event are nulled first; then each entry of event.d() gets a fixed message
	 * in b and every frame of e.a has c nulled. An event with no d() list is returned after only
	 * the field clearing.
	 */
	override fun c (event: b2, hint: I_2): b2 {
		event.i = null
		event.d = null
		event.o = null
		event.m = null
		event.q = null
		val exceptions = event.d() ?: return event
		for (error in exceptions) {
			error.b = "Redacted authenticator error"
			// An entry with no e or no frame list keeps only its replaced message.
			val frames = error.e?.a ?: continue
			for (frame in frames) frame.c = null
		}
		return event
	}

	/**
	 * Each call builds a new manager, and any kind not listed here gets the horizontal scroll
	 * container manager.
	 */
	override fun get (): Any = when (kind) {
		28 -> ReactHorizontalScrollViewManager()
		// The flag is read on every call, so separate calls can yield different managers if the
		// flag changes.
		17 -> when (FeatureFlags.accessor.useNestedScrollViewAndroid()) {
			true -> ReactNestedScrollViewManager()
			else -> ReactScrollViewManager()
		}
		26 -> ReactViewManager()
		18 -> ReactSwitchManager()
		27 -> ReactUnimplementedViewManager()
		20 -> ReactImageManager()
		23 -> ReactTextInputManager()
		16 -> ReactSafeAreaViewManager()
		21 -> ReactModalHostManager()
		24 -> when {
			FeatureFlags.usePreparedTextLayout() -> PreparedLayoutTextViewManager()
			else -> ReactTextViewManager()
		}
		25 -> SelectableTextViewManager()
		19 -> SwipeRefreshLayoutManager()
		22 -> ReactDrawerLayoutManager()
		else -> ReactHorizontalScrollContainerViewManager()
	}

	/**
	 * The two W_2 values are placed under fixed key names and converted into a native map on each
	 * call.
	 */
	override fun getDefaultEventTypes (): NativeMap = Arguments.makeNativeMap(
		mapOf(
			"bubblingEventTypes" to W_2.a,
			"directEventTypes" to W_2.b,
		)
	)

	override fun onSurfaceRequested (request: SurfaceRequest) {
		// The texture is created with name 0 and then detached from its GL context, and its buffer
		// is sized to the requested resolution.
		val texture = SurfaceTexture(0).apply { setDefaultBufferSize(request.resolution.width, request.resolution.height); detachFromGLContext() }
		val surface = Surface(texture)
		// CameraX calls the listener on the camera executor once the camera stops using the
		// surface, and it receives both the surface and the texture.
		request.provideSurface(surface, CameraExecutors.executor(), SurfaceResultListener(surface, 0, texture))
	}

	override fun onStateChanged (tracingState: TracingState, isTracingStartedNow: Boolean) { ReactHostInspectorTarget.i(null, tracingState, isTracingStartedNow) }

	// failures are ignored
	override fun onFailure (e: Exception) {}
}
