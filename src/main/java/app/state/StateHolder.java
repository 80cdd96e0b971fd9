package app.state;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class StateHolder implements StateContract {
    private final Object value;
    private final Function3 onSuccess;
    private final Function3 onFailure;
    private final Function3 onCancel;

    public StateHolder(Object value, Function3 onSuccess, Function3 onFailure) {
        this.value = value;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        // onCancel is not a parameter and always gets the shared default handler.
        onCancel = StateMarkers.getDefaultHandler();
    }

    public /*synthetic*/ StateHolder(
            Object value,
            Function3 onSuccess,
            Function3 onFailure,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Bit 4 of mask replaces onFailure with null. Any other bits are ignored.
        this(value, onSuccess, (mask & 4) != 0 ? null : onFailure);
    }
}
