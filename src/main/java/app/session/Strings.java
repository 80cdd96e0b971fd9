/*
 * Concatenates two strings; null a throws, null b appends "null".
 */
package app.session;

public abstract class Strings {
    public static String concat(String a, String b) {
        return new StringBuilder(a).append(b).toString();
    }
}
