package app.screenaction;

/**
 * Looks up a declared method "p" by its exact parameter list. It returns null if the lookup fails.
 */
public final class ScreenActionMethodFinder extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public static final ScreenActionMethodFinder INSTANCE = new ScreenActionMethodFinder();
    public ScreenActionMethodFinder() {
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        java.lang.Object object;
        app.compose.semantics.ComposeTrackerInvoker trackerInvoker = app.compose.semantics.ComposeTrackerInvoker.INSTANCE;
        try {
            app.compose.semantics.ComposeActionFinder composeActionFinder = app.compose.semantics.ComposeActionFinder.INSTANCE;
            // These types must match the target method's parameters one for one. Changing their
            // order, count or any type makes the lookup fail and the result null.
            Class[] clsArr = {
                    java.lang.String.class,
                    app.data.GestureTarget.class,
                    app.data.GestureData.class,
                    Boolean.TYPE,
                    kotlin.jvm.functions.Function1.class
            };
            object = app.compose.semantics.ComposeActionFinder.class.getDeclaredMethod("p", clsArr);
        } catch (java.lang.Throwable th) {
            object = th;
        }
        if (object instanceof java.lang.Throwable) {
            object = null;
        }
        java.lang.reflect.Method method = (java.lang.reflect.Method) object;
        return method;
    }
}
