/*
 * Returns the field named semanticsOwner declared on the class from
 * ComposeActionFinder.composeClassOf, made accessible for reading, or null when that class is
 * null. Any throwable, such as NoSuchFieldException from getDeclaredField, is rethrown unchanged
 * rather than turned into null.
 */
package app.screenaction;

public final class SemanticsOwnerFieldFinder extends c9.m_2 implements b9.a_2 {
    public static final SemanticsOwnerFieldFinder INSTANCE = new SemanticsOwnerFieldFinder();
    public SemanticsOwnerFieldFinder() {
        super(0);
    }
    @Override
    public final java.lang.Object invoke() {
        try {
            java.lang.Class composeClass = app.compose.semantics.ComposeActionFinder.composeClassOf(app.compose.semantics.ComposeActionFinder.INSTANCE);
            if (composeClass != null) {
                java.lang.reflect.Field declaredField = composeClass.getDeclaredField("semanticsOwner");
                if (declaredField != null) {
                    declaredField.setAccessible(true);
                    return declaredField;
                }
            }
            return null;
        } catch (java.lang.Throwable th) {
            // sneakyThrow never returns; the throw here only lets the method end without a return
            // value.
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable, checked or not, without wrapping it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
