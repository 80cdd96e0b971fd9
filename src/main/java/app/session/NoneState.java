/*
 * Singleton outcome meaning no result; its text is "None".
 */
package app.session;

public final class NoneState extends SessionOutcome {

    public static final NoneState INSTANCE = new NoneState();

    @Override
    public String toString() {
        return "None";
    }
}
