package app.state;

import kotlin.jvm.functions.Function3;

import kotlinx.coroutines.internal.Symbol;

public abstract class StateMarkers {
    /**
     * Every caller of getDefaultHandler shares this one handler, which ignores its arguments.
     */
    private static final Function3 defaultHandler = NoOpHandler.INSTANCE;
    /**
     * Each marker is a separate instance labelled with its own name.
     */
    private static final Symbol stateReg = new Symbol("STATE_REG");
    private static final Symbol stateCompleted = new Symbol("STATE_COMPLETED");
    private static final Symbol stateCancelled = new Symbol("STATE_CANCELLED");
    private static final Symbol noResult = new Symbol("NO_RESULT");
    private static final Symbol paramClause0 = new Symbol("PARAM_CLAUSE_0");

    public static final Function3 getDefaultHandler() {
        return defaultHandler;
    }
}
