package app.state;

import kotlin.jvm.functions.Function3;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ResultHolder implements StateContract {
    private final Object value;
    private final Function3 onSuccess;
    private final Function3 onFailure;
    private final Function3 onCancel;

    /**
     * All four values are stored exactly as given, and none of them is replaced with a default.
     */
    public ResultHolder(
            Object value,
            Function3 onSuccess,
            Function3 onFailure,
            Function3 onCancel
    ) {
        this.value = value;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onCancel = onCancel;
    }

    public /*synthetic*/ ResultHolder(
            Object value,
            Function3 onSuccess,
            Function3 onFailure,
            Function3 onCancel,
            int mask,
            DefaultConstructorMarker marker
    ) {
        // Bit 8 of mask replaces onCancel with null. Every other argument passes through
        // unchanged.
        this(value, onSuccess, onFailure, (mask & 8) != 0 ? null : onCancel);
    }
}
