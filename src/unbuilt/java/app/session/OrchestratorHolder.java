package app.session;

/**
 * Holds the default orchestrator provider and a scope that is created anew for each holder.
 */
public final class OrchestratorHolder {
    public final b9.a_2 orchestratorProvider;
    public final m9.N_2 asyncScope;

    static {
        OrchestratorHolder.class.getSimpleName();
    }

    public OrchestratorHolder() {
        DefaultOrchestratorProvider provider = DefaultOrchestratorProvider.INSTANCE;
        m9.N_2 coroutineScope = m9.O_2.a(m9.S0_2.b(null, 1, null).plus(m9.c0_2.b()));
        this.orchestratorProvider = provider;
        this.asyncScope = coroutineScope;
    }
}
