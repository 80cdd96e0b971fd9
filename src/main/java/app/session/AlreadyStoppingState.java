/*
 * Singleton session action whose only behaviour is a fixed name returned by toString.
 */
package app.session;

public final class AlreadyStoppingState extends SessionAction {
    public static final AlreadyStoppingState INSTANCE = new AlreadyStoppingState();

    @Override
    public final String toString() {
        return "AlreadyStopping";
    }
}
