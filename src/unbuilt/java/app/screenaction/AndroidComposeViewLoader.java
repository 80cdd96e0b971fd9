package app.screenaction;

/**
 * Returns the AndroidComposeView class, or null when it cannot be loaded.
 */
public final class AndroidComposeViewLoader extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final AndroidComposeViewLoader INSTANCE = new AndroidComposeViewLoader();
    public AndroidComposeViewLoader() {
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        java.lang.Object object;
        app.compose.semantics.ComposeActionFinder composeActionFinder = app.compose.semantics.ComposeActionFinder.INSTANCE;
        try {
            // The one-argument forName initializes the class with the caller's loader, unlike the
            // availability probe.
            object = java.lang.Class.forName("androidx.compose.ui.platform.AndroidComposeView");
        } catch (java.lang.Throwable th) {
            object = th;
        }
        if (object instanceof java.lang.Throwable) {
            object = null;
        }
        java.lang.Class cls = (java.lang.Class) object;
        return cls;
    }
}
