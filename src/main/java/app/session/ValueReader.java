package app.session;

/**
 * Extracts a value of a given type from a holder
 */
public interface ValueReader {
    /**
     * Returns null when no value of the requested type is found, as in TypedValueReader.
     */
    Object read(Object holder, String fieldName, Class type);
}
