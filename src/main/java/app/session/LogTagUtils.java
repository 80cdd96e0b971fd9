package app.session;

/**
 * Generates a tag from the class name.
 * Truncates to 23 characters max (Android logcat tag limit).
 */
public abstract class LogTagUtils {

    /**
     * Returns the class tag for logging.
     * Format: SimpleClassName, or the last characters of the full name if anonymous.
     * Truncated to 23 characters max.
     */
    public static final String getClassTag(Object receiver) {
        String tag;
        // getSimpleName is empty for anonymous classes, so the full name is used instead.
        if (receiver.getClass().isAnonymousClass()) {
            String name = receiver.getClass().getName();
            if (name.length() > 23) {
                // Keeps the tail, where the enclosing class and the $N suffix sit. For a
                // 30-character name, characters 7 to 29 are kept.
                tag = name.substring(name.length() - 23, name.length());
                return tag;
            }
            return name;
        }
        String name2 = receiver.getClass().getSimpleName();
        if (name2.length() > 23) {
            // Keeps the first 23 characters of a long simple name.
            tag = name2.substring(0, 23);
            return tag;
        }
        return name2;
    }
}
