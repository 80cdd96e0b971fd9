/*
 * Zero-arity function object for places that expect a Function0. INSTANCE is shared, but each
 * registry it returns is a separate object.
 */
package app.session;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Creates a new {@link FileRegistry} on each call.
 */
public final class ProcessorFactory extends Lambda implements Function0 {
    public static final ProcessorFactory INSTANCE = new ProcessorFactory();

    public ProcessorFactory() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new FileRegistry();
    }
}
