/*
 * Appends a string and then a char, and returns the builder's whole text.
 */
package app.session;

public abstract class StringAppendUtils {
    public static String append(StringBuilder sb, String str, char c) {
        sb.append(str);
        sb.append(c);
        return sb.toString();
    }
}
