/*
 * Robolectric tests that drive text, keyboard, content-commit and menu glue through the app's
 * dispatcher wrappers and check the effects on real framework objects. Each test builds its own
 * views, layouts or menu models. The only shared state is the paused main looper: posted work runs
 * only when a test calls idle, so an assert placed before an idle sees the state before that work.
 */
package app

import android.app.Activity
import android.content.ClipData
import android.content.ClipDescription
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.text.Layout
import android.text.SpannableString
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView
import androidx.appcompat.widget.ActionMenuView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.C_2
import app.core.ObjectDispatcher
import app.dispatch.ProxyDispatcher
import app.glue.CallbackDispatcher
import app.text.JustificationUtils
import inputmethod.InputContentInfoImpl
import menu.MenuCallback
import menu.MenuInfo
import menu.MenuItemModel
import menu.MenuModel
import menu.MenuPopup
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import support.SupportDispatcher
import textsupport.TextViewHelper
import widget.AppTextView
import widget.ReceivingEditText
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class TextGlueTest {
    private val ctx get() = RuntimeEnvironment.getApplication()

    /**
     * Runs main-looper tasks due within ms milliseconds; the default of 0 runs only work that is
     * already due.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    // Legacy measuring: each char is 1 px wide and lines break only at newlines.
    private fun layout(text: CharSequence, ellipsizedWidth: Int = 8) =
        StaticLayout.Builder.obtain(text, 0, text.length, TextPaint(), 8)
            .setAlignment(Layout.Alignment.ALIGN_CENTER)
            .setEllipsize(TextUtils.TruncateAt.END).setEllipsizedWidth(ellipsizedWidth).build()

    @Test
    fun lineHelpersAndDominantColourReadTheLayout() {
        // Lines of 2, 4 and 6 chars, centred in a width of 8 at 1 px per char.
        val text = SpannableString("ab\nabcd\nabcdef")
        val lines = ObjectDispatcher(0, layout(text))
        assertEquals(3, lines.m())
        assertEquals(listOf(0, 39, 74), (0..2).map { lines.c(it) })
        assertEquals(listOf(39, 74, 111), (0..2).map { lines.i(it) })
        // The expected 3, 2 and 1 equal (8 - length) / 2 for each line, and the 5, 6 and 7 on the
        // next line add the line length to that.
        assertEquals(listOf(3f, 2f, 1f), (0..2).map { lines.r(it) })
        assertEquals(listOf(5f, 6f, 7f), (0..2).map { lines.n(it) })
        // An ellipsized width of 4, below the longest line, makes each expected value the same
        // across all three lines.
        val ellipsized = ObjectDispatcher(0, layout(text, 4))
        assertEquals(listOf(0f, 0f, 0f), (0..2).map { ellipsized.r(it) })
        assertEquals(listOf(4f, 4f, 4f), (0..2).map { ellipsized.n(it) })

        // With no spans, whether the text is a SpannableString or a plain String, the expected
        // result is null.
        assertNull(lines.o())
        assertNull(ObjectDispatcher(0, layout("ab\nabcd\nabcdef")).o())
        // Red covers two letters, green the four of "abcd", and blue the newline plus three
        // letters; the expected value is the green colour with its alpha raised from 0x11 to 0xFF.
        text.setSpan(ForegroundColorSpan(0x80FF0000.toInt()), 0, 2, 0)
        text.setSpan(ForegroundColorSpan(0x1100FF00), 3, 7, 0)
        text.setSpan(ForegroundColorSpan(0x220000FF), 7, 11, 0)
        assertEquals(0xFF00FF00.toInt(), ObjectDispatcher(0, layout(text)).o())
    }

    @Test
    fun justificationGoesToBuilderAndTextView() {
        // The mode must reach the built layout, and resetJustification must clear a mode set on
        // the view.
        val builder = StaticLayout.Builder.obtain("ab", 0, 2, TextPaint(), 6)
        JustificationUtils.applyJustification(builder, Layout.JUSTIFICATION_MODE_INTER_WORD)
        assertEquals(Layout.JUSTIFICATION_MODE_INTER_WORD, builder.build().justificationMode)
        val view = AppTextView(ctx)
        view.justificationMode = Layout.JUSTIFICATION_MODE_INTER_WORD
        JustificationUtils.resetJustification(view)
        assertEquals(Layout.JUSTIFICATION_MODE_NONE, view.justificationMode)
        // A non-focusable but clickable view should become FOCUSABLE_AUTO, under which a clickable
        // view counts as focusable.
        view.isFocusable = false
        view.isClickable = true
        JustificationUtils.makeFocusable(view)
        assertEquals(View.FOCUSABLE_AUTO, view.focusable)
        assertTrue(view.isFocusable)
        assertSame(view, ((ObjectDispatcher(view).target) as TextViewHelper).view)
    }

    @Test
    fun keyboardIsPostedOnlyWithWindowFocusAndHides() {
        val controller = Robolectric.buildActivity(Activity::class.java).setup()
        val activity = controller.get()
        val edit = EditText(activity)
        val label = TextView(activity)
        activity.setContentView(LinearLayout(activity).apply { addView(label); addView(edit) })
        val imm = shadowOf(activity.getSystemService(InputMethodManager::class.java))
        // Without window focus the EditText still gains focus, but the soft input stays hidden
        // even after idling.
        ProxyDispatcher(0, edit).showKeyboard()
        idle()
        assertTrue(edit.isFocused)
        assertFalse(imm.isSoftInputVisible)
        // With window focus, a show request from a view that cannot take focus leaves that view
        // unfocused, and the keyboard appears only once the posted work runs.
        controller.windowFocusChanged(true)
        ProxyDispatcher(0, label).showKeyboard()
        assertFalse(label.isFocused)
        assertFalse(imm.isSoftInputVisible)
        idle()
        assertTrue(imm.isSoftInputVisible)
        // A null view leaves the keyboard up, while the unfocused label is enough to hide it.
        ProxyDispatcher(0, null).hideKeyboard()
        assertTrue(imm.isSoftInputVisible)
        ProxyDispatcher(0, label).hideKeyboard()
        assertFalse(imm.isSoftInputVisible)
        // Now nothing in the window holds focus, yet a show request from the label still opens the
        // soft input.
        edit.isFocusable = false
        assertNull(label.rootView.findFocus())
        ProxyDispatcher(0, label).showKeyboard()
        idle()
        assertTrue(imm.isSoftInputVisible)
    }

    @Test
    fun contentIsBuiltAndCommittedContentReachesTheEditText() {
        val link = Uri.parse("https://example.com/a.png")
        val clip = ClipData.newPlainText("otp", "123456")
        val extras = Bundle().apply { putInt("n", 3) }
        // The clip and source go in up front and the rest by setters; assertSame checks that the
        // built ContentInfo keeps the same clip and extras objects.
        val builder = ProxyDispatcher(clip, ContentInfo.SOURCE_CLIPBOARD)
        builder.setUri(link)
        builder.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        builder.setExtras(extras)
        val built = builder.build().holder.get() as ContentInfo
        assertSame(clip, built.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, built.source)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, built.flags)
        assertEquals(link, built.linkUri)
        assertSame(extras, built.extras)

        val received = ArrayList<ContentInfo>()
        val edit = ReceivingEditText(ctx)
        edit.setOnReceiveContentListener(arrayOf("image/*")) { _, payload -> received += payload; null }
        val content = Uri.parse("content://net.dordevio.totp/a.png")
        val real = ObjectDispatcher(content, ClipDescription("a", arrayOf("image/png")), link).target as InputContentInfoImpl
        // Differs from real only in requestPermission, which throws.
        val refusing = object : InputContentInfoImpl by real {
            override fun requestPermission() = throw SecurityException("no grant")
        }
        val commit = CallbackDispatcher(0, edit)
        // With flags 1 the refusing commit fails and nothing is delivered, while flags 0 lets it
        // through, so only flags 1 reaches requestPermission; the null extras arrive as null.
        assertFalse(commit.onCommitContent(SupportDispatcher(0, refusing), 1, extras))
        assertTrue(received.isEmpty())
        assertTrue(commit.onCommitContent(SupportDispatcher(0, refusing), 0, null))
        assertNull(received.single().extras)
        // This is the second delivery, hence received[1]. Its extras also carry the unwrapped
        // input-content object under the androidx key.
        assertTrue(commit.onCommitContent(SupportDispatcher(0, real), 1, extras))
        val got = received[1]
        assertEquals(content, got.clip.getItemAt(0).uri)
        assertEquals("image/png", got.clip.description.getMimeType(0))
        assertEquals(ContentInfo.SOURCE_INPUT_METHOD, got.source)
        assertEquals(link, got.linkUri)
        assertEquals(3, got.extras!!.getInt("n"))
        assertSame(real.unwrap(), got.extras!!.getParcelable("androidx.core.view.extra.INPUT_CONTENT_INFO", android.os.Parcelable::class.java))
    }

    @Test
    fun hoverPostsTheNextMenuActionAfter200MsAndExitCancelsIt() {
        // outer and next are both shown and next is open; hovering an item of outer is expected to
        // close next and open the item's submenu.
        val popup = MenuPopup()
        val outer = MenuModel()
        val next = MenuModel().apply { isOpen = true }
        popup.shownMenus += MenuInfo(outer)
        popup.shownMenus += MenuInfo(next)
        val sub = MenuModel()
        val hover = ObjectDispatcher(0, popup)
        hover.onHoverEnter(outer, MenuItemModel(sub))
        // A menu that is not shown clears the pending action and posts none.
        hover.onHoverEnter(MenuModel(), MenuItemModel(sub))
        idle(500)
        assertFalse(sub.isOpen)
        // Timed from this call: nothing changes at 199 ms, and at 200 ms next closes and sub
        // opens.
        hover.onHoverEnter(outer, MenuItemModel(sub))
        idle(199)
        assertTrue(next.isOpen)
        assertFalse(sub.isOpen)
        idle(1)
        assertFalse(next.isOpen)
        assertTrue(sub.isOpen)

        sub.close()
        next.isOpen = true
        hover.onHoverEnter(outer, MenuItemModel(sub))
        // An exit on outer cancels the pending action even though the item differs, so after 500
        // ms neither menu has changed.
        hover.onHoverExit(outer, PopupMenu(ctx, View(ctx)).menu.add("x"))
        idle(500)
        assertTrue(next.isOpen)
        assertFalse(sub.isOpen)
    }

    @Test
    fun modeChangeAndSelectionReachTheMenuViewListenersAndToolbarProviders() {
        val menuView = ActionMenuView(ctx)
        val menu = MenuModel()
        val dispatcher = ObjectDispatcher(0, menuView)
        val item = PopupMenu(ctx, View(ctx)).menu.add("x")
        // Before u or z is set, onModeChange has no visible effect and onItemSelected returns
        // false.
        dispatcher.onModeChange(menu)
        assertFalse(dispatcher.onItemSelected(menu, item))

        val changed = ArrayList<MenuModel>()
        menuView.u = object : MenuCallback {
            override fun onItemSelected(menu: MenuModel, item: android.view.MenuItem) = false
            override fun onModeChange(menu: MenuModel) { changed += menu }
        }
        dispatcher.onModeChange(menu)
        assertEquals(listOf(menu), changed)

        val toolbar = Toolbar(ctx)
        menuView.z = ObjectDispatcher(0, toolbar)
        val asked = ArrayList<Int>()
        // Only the provider at index 1 returns true. Providers are asked in order until one does,
        // so index 2 is never asked.
        for (i in 0..2) toolbar.G.c += C_2 { asked += i; i == 1 }
        assertTrue(dispatcher.onItemSelected(menu, item))
        assertEquals(listOf(0, 1), asked)
        // With that provider gone, the two left both answer false, and so does the selection.
        toolbar.G.c.removeAt(1)
        assertFalse(dispatcher.onItemSelected(menu, item))
    }
}
