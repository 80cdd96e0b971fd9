/*
 * Starts a new BitWriterBuilder with two codes appended in order, left unbuilt so the caller can
 * keep chaining.
 */
package app.session;

public abstract class QueryFactory {

     public static BitWriterBuilder createQuery(int length, String value, int length2, String value2) {
        return new BitWriterBuilder()
                .appendCode(value, length)
                .appendCode(value2, length2);
    }
}
