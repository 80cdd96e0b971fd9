package app.session;

/**
 * A value together with its type.
 */
public interface TypedValue {

    /**
     * Value for the parameter
     */
    String getValue();

    /**
     * Type of the parameter
     */
    int getType();
}
