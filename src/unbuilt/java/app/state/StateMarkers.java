package app.state;

import b9.q_2;

import r9.D_2;

public abstract class StateMarkers {
    /**
     * Every caller of getDefaultHandler shares this one handler, which ignores its arguments.
     */
    private static final q_2 defaultHandler = NoOpHandler.INSTANCE;
    /**
     * Each marker is a separate instance labelled with its own name.
     */
    private static final D_2 stateReg = new D_2("STATE_REG");
    private static final D_2 stateCompleted = new D_2("STATE_COMPLETED");
    private static final D_2 stateCancelled = new D_2("STATE_CANCELLED");
    private static final D_2 noResult = new D_2("NO_RESULT");
    private static final D_2 paramClause0 = new D_2("PARAM_CLAUSE_0");

    public static final q_2 getDefaultHandler() {
        return defaultHandler;
    }
}
