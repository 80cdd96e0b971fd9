package app.session;

import m9.c0_2;

/**
 * Holds a shared scope.
 * 
 */
public abstract class ScopeHolder {
    /**
     * Created once when the class loads and shared by every user of ScopeHolder.
     */
    public static final m9.N_2 scope = m9.O_2.a(m9.S0_2.b(null, 1, null).plus(c0_2.b()));
}
