/*
 * Appends a long and a char to the caller's builder and returns its entire contents.
 */
package app.session;

public abstract class StringAppender {
    public static String appendLongAndChar(StringBuilder sb, long time, char item) {
        sb.append(time);
        sb.append(item);
        String s = sb.toString();
        return s;
    }
}
