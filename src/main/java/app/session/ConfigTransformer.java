package app.session;

/**
 * Transforms a SessionRecord
 */
public interface ConfigTransformer {
    /**
     * Returns the SessionRecord derived from the given record.
     */
    SessionRecord transform(SessionRecord record);
}
