/*
 * Stateless SessionConfigCommand exposed through one shared INSTANCE.
 */
package app.session;

public final class SkipBox extends SessionConfigCommand {

    public static final SkipBox INSTANCE = new SkipBox();

    public SkipBox() {
        super();
    }

}
