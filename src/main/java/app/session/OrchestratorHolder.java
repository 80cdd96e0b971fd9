/*
 * Holds the default orchestrator provider and a coroutine scope for background work.
 */
package app.session;

public final class OrchestratorHolder {
    public final kotlin.jvm.functions.Function0 orchestratorProvider;
    public final kotlinx.coroutines.CoroutineScope asyncScope;

    static {
        OrchestratorHolder.class.getSimpleName();
    }

    public OrchestratorHolder() {
        DefaultOrchestratorProvider provider = DefaultOrchestratorProvider.INSTANCE;
        // SupervisorJob keeps one failing child from cancelling the other coroutines in the scope,
        // and Dispatchers.IO runs them on the shared I/O thread pool.
        kotlinx.coroutines.CoroutineScope coroutineScope = kotlinx.coroutines.CoroutineScopeKt.CoroutineScope(kotlinx.coroutines.SupervisorKt.SupervisorJob(null).plus(kotlinx.coroutines.Dispatchers.getIO()));
        this.orchestratorProvider = provider;
        this.asyncScope = coroutineScope;
    }
}
