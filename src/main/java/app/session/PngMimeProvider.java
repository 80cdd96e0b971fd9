/*
 * One-argument function that ignores its argument and always returns the MIME type "image/png",
 * shared through INSTANCE.
 */
package app.session;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class PngMimeProvider extends Lambda implements Function1 {
    public static final PngMimeProvider INSTANCE = new PngMimeProvider();

    public PngMimeProvider() {
        super(1);
    }

    @Override
    public final Object invoke(Object file) {
        return "image/png";
    }
}
