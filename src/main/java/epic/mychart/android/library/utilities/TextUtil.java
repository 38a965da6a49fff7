/*
 * Null-safe text checks: null or zero length counts as empty, two nulls are equal, and null never
 * equals a non-null string.
 */
package epic.mychart.android.library.utilities;

public class TextUtil {
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    public static boolean areEqual(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }
}
