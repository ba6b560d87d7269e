/*
 * Turns HTML snippets into styled Spanned text for display, and hides the soft keyboard.
 */
package app.util;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.inputmethod.InputMethodManager;

public class StringUtils {
    /**
     * Parses the given HTML into a styled text.
     * @param source
     * @return
     */
    public static Spanned toHtml(String source) {
        // Copying into a SpannableStringBuilder returns editable styled text instead of the object
        // Html.fromHtml built.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(Html.fromHtml(source));
        return builder;
    }

    public static Spanned toSubscriptHtml(String source) {
        return Html.fromHtml("<sub>" + source + "</sub>");
    }

    public static Spanned toHtmlWithSmallSubscript(String text, String subscript) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The subscript is wrapped in two small tags, shrinking it twice: text "x" with subscript
        // "2" gives x followed by a lowered, doubly reduced 2.
        builder.append(Html.fromHtml(text + "<sub><small><small>" + subscript + "</small></small></sub>"));
        return builder;
    }

    public static void hideKeyboard(Activity context) {
        if (context != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm == null) {
                return;
            }
            // With no focused view a null token is passed, and a null activity makes the method do
            // nothing.
            imm.hideSoftInputFromWindow(context.getCurrentFocus() == null ? null : context.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
