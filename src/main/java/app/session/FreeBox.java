/*
 * Stateless SessionTrigger with one shared INSTANCE; it adds no fields or behavior.
 */
package app.session;

import androidx.annotation.NonNull;

public final class FreeBox extends SessionTrigger {

    @NonNull
    public static final FreeBox INSTANCE = new FreeBox();

    public FreeBox() {
        super();
    }

}
