/*
 * Copies, reads and clears plain text on the system clipboard. Each method gets the
 * ClipboardManager through manager, which returns null for a null context. The calls then do
 * nothing, and paste returns null.
 */
package kit;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

/** The system clipboard as plain text. */
public class ClipboardUtil {

    public static void copy(String text, Context context) {
        ClipboardManager cm = manager(context);
        // "text" is only the clip's label; the content is the given text.
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /** The clipboard's text, or null when it holds none. */
    public static String paste(Context context) {
        ClipboardManager cm = manager(context);
        if (cm == null || !cm.hasPrimaryClip() || cm.getPrimaryClip() == null
                || cm.getPrimaryClip().getItemCount() == 0) return null;
        // coerceToText turns a first item that is not text, such as a URI, into text; any other
        // items in the clip are ignored.
        CharSequence t = cm.getPrimaryClip().getItemAt(0).coerceToText(context);
        return t == null ? null : t.toString();
    }

    public static void clear(Context context) {
        ClipboardManager cm = manager(context);
        if (cm != null) cm.setPrimaryClip(ClipData.newPlainText("", ""));
    }

    private static ClipboardManager manager(Context context) {
        return context == null ? null : (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }
}
