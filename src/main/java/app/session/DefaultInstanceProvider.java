/*
 * Zero-argument function singleton that returns a new ScreenVideoController on every invoke, so
 * callers never share an instance through it.
 */
package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DefaultInstanceProvider extends Lambda implements Function0 {
    public static final DefaultInstanceProvider INSTANCE = new DefaultInstanceProvider();

    public DefaultInstanceProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new ScreenVideoController();
    }
}
