/*
 * Static helpers that set the justification mode on a layout builder or a text view, and make a
 * text view auto-focusable.
 */
package app.text;

import android.text.Layout;
import android.text.StaticLayout;
import android.view.View;

import widget.AppTextView;

public abstract class JustificationUtils {

    public static void applyJustification(StaticLayout.Builder builder, int justification) {
        builder.setJustificationMode(justification);
    }

    public static void resetJustification(AppTextView textView) {
        // JUSTIFICATION_MODE_NONE lays the text out unjustified.
        textView.setJustificationMode(Layout.JUSTIFICATION_MODE_NONE);
    }

    public static void makeFocusable(AppTextView textView) {
        // FOCUSABLE_AUTO lets the framework decide whether the view can take focus.
        textView.setFocusable(
                View.FOCUSABLE_AUTO);
    }

}
