/*
 * Probes whether three Jetpack Compose classes can be loaded and returns Boolean TRUE or FALSE, as
 * the Kotlin no-argument function behind the lazy ComposeAvailability.availability. A failure
 * while loading is logged by kind and becomes FALSE instead of propagating.
 */
package app.screenaction;

public final class ComposeAvailabilityChecker extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final ComposeAvailabilityChecker INSTANCE = new ComposeAvailabilityChecker();
    public ComposeAvailabilityChecker() {
        // Arity 0 matches Function0.
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        java.lang.Object object;
        kotlin.Lazy availability = app.screenaction.ComposeAvailability.availability;
        try {
            ClassLoader classLoader = app.screenaction.ComposeAvailability.class.getClassLoader();
            // Passing false for initialize only checks that the classes can be loaded, without
            // running their static initializers.
            Class.forName("androidx.compose.ui.platform.ComposeView", false, classLoader);
            Class.forName("androidx.compose.ui.platform.AndroidComposeView", false, classLoader);
            Class.forName("androidx.compose.runtime.Composable", false, classLoader);
            object = java.lang.Boolean.TRUE;
        } catch (java.lang.Throwable th) {
            // The same slot now holds either TRUE or the caught throwable, which the check below
            // separates.
            object = th;
        }
        java.lang.Throwable error = object instanceof java.lang.Throwable ? (java.lang.Throwable) object : null;
        if (error != null) {
            if (error instanceof java.lang.ClassNotFoundException) {
                android.util.Log.i("ComposeAvailability", "Jetpack Compose not available - using standard view tracking");
            } else if (error instanceof java.lang.NoClassDefFoundError) {
                android.util.Log.i("ComposeAvailability", "Compose classes not found - using standard view tracking");
            } else {
                android.util.Log.w("ComposeAvailability", "Error checking Compose availability: " + error.getMessage());
            }
            // Replacing any error with FALSE keeps the cast below from failing.
            object = java.lang.Boolean.FALSE;
        }
        java.lang.Boolean available = (java.lang.Boolean) object;
        return available;
    }
}
