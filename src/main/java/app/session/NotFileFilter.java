/*
 * Kotlin one-argument function object, shared through instance, that returns a boxed Boolean.
 */
package app.session;

/**
 * Accepts every value other than "file".
 */
public final class NotFileFilter extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final NotFileFilter instance = new NotFileFilter();

    public NotFileFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-String argument throws ClassCastException; null passes, and because areEqual
        // accepts null the result is true.
        String it = (String) obj;
        return !kotlin.jvm.internal.Intrinsics.areEqual(it, "file");
    }
}
