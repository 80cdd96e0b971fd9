/*
 * Looks up, by reflection, the method named "p" declared directly on ComposeActionFinder with the
 * five listed parameter types, and returns it. It returns null instead whenever O8.o_2.g returns
 * true for the wrapped outcome.
 */
package app.screenaction;

public final class ScreenActionMethodFinder extends c9.m_2 implements b9.a_2 {
    public static final ScreenActionMethodFinder INSTANCE = new ScreenActionMethodFinder();
    public ScreenActionMethodFinder() {
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        java.lang.Object object;
        app.compose.semantics.ComposeTrackerInvoker trackerInvoker = app.compose.semantics.ComposeTrackerInvoker.INSTANCE;
        try {
            O8.o_2.a_2 resultCompanion = O8.o_2.b;
            app.compose.semantics.ComposeActionFinder composeActionFinder = app.compose.semantics.ComposeActionFinder.INSTANCE;
            // Types must match the declaration exactly and in order; Boolean.TYPE is primitive
            // boolean, not the Boolean wrapper.
            Class[] clsArr = {
                    java.lang.String.class,
                    app.data.GestureTarget.class,
                    app.data.GestureData.class,
                    Boolean.TYPE,
                    b9.l_2.class
            };
            // getDeclaredMethod also finds private methods but does not make them callable;
            // invoking a private one needs setAccessible.
            object = O8.o_2.b(app.compose.semantics.ComposeActionFinder.class.getDeclaredMethod("p", clsArr));
        } catch (java.lang.Throwable th) {
            O8.o_2.a_2 resultCompanion = O8.o_2.b;
            object = O8.o_2.b(O8.p_2.a(th));
        }
        if (O8.o_2.g(object)) {
            object = null;
        }
        java.lang.reflect.Method method = (java.lang.reflect.Method) object;
        return method;
    }
}
