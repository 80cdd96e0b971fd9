package app.session;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;

import m9.c0_2;

/**
 * Holds a shared coroutine scope.
 */
public abstract class AppScope {

    /**
     * Created once when the class loads and shared by every user of AppScope.
     */
    public static final CoroutineScope scope =
            CoroutineScopeKt.CoroutineScope(m9.S0_2.b(null, 1, null).plus(c0_2.b()));

}
