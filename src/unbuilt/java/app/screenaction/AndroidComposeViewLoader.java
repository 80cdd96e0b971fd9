/*
 * Returns the AndroidComposeView class, looked up with one-argument Class.forName, which also
 * initializes it. It returns null instead whenever O8.o_2.g returns true for the wrapped outcome.
 */
package app.screenaction;

public final class AndroidComposeViewLoader extends c9.m_2 implements b9.a_2 {
    public static final AndroidComposeViewLoader INSTANCE = new AndroidComposeViewLoader();
    public AndroidComposeViewLoader() {
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        java.lang.Object object;
        app.compose.semantics.ComposeActionFinder composeActionFinder = app.compose.semantics.ComposeActionFinder.INSTANCE;
        try {
            O8.o_2.a_2 resultCompanion = O8.o_2.b;
            object = O8.o_2.b(java.lang.Class.forName("androidx.compose.ui.platform.AndroidComposeView"));
        } catch (java.lang.Throwable th) {
            O8.o_2.a_2 resultCompanion = O8.o_2.b;
            // A thrown error is passed through O8.p_2.a and wrapped like a success, so the check
            // below sees both cases.
            object = O8.o_2.b(O8.p_2.a(th));
        }
        if (O8.o_2.g(object)) {
            object = null;
        }
        java.lang.Class cls = (java.lang.Class) object;
        return cls;
    }
}
