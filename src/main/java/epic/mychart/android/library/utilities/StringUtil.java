/*
 * Forwards the empty check and the null-aware equality check to TextUtil, so both classes always
 * give the same answers.
 */
package epic.mychart.android.library.utilities;

public class StringUtil {
    public static boolean isNullOrEmpty(CharSequence text) {
        return TextUtil.isEmpty(text);
    }

    public static boolean areEqual(String first, String second) {
        return TextUtil.areEqual(first, second);
    }
}
