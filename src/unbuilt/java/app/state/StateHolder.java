package app.state;

import b9.q_2;

import c9.g_2;

public final class StateHolder implements StateContract {
    private final Object value;
    private final q_2 onSuccess;
    private final q_2 onFailure;
    private final q_2 onCancel;

    public StateHolder(Object value, q_2 onSuccess, q_2 onFailure) {
        this.value = value;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        // onCancel is not a parameter and always gets the shared default handler.
        onCancel = StateMarkers.getDefaultHandler();
    }

    public /*synthetic*/ StateHolder(
            Object value,
            q_2 onSuccess,
            q_2 onFailure,
            int mask,
            g_2 marker
    ) {
        // Bit 4 of mask replaces onFailure with null. Any other bits are ignored.
        this(value, onSuccess, (mask & 4) != 0 ? null : onFailure);
    }
}
