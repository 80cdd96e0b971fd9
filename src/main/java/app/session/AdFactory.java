package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates the owner's session file uploader
 */
public final class AdFactory extends Lambda implements Function0 {
    public final SessionUploader owner;

    public AdFactory(SessionUploader owner) {
        super(0);
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        // Each call builds a new uploader. Nothing is cached.
        return new SessionFileUploader();
    }
}
