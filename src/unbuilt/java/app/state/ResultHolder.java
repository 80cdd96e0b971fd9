package app.state;

import b9.q_2;

import c9.g_2;

public final class ResultHolder implements DeviceQuirks {
    private final Object value;
    private final q_2 onSuccess;
    private final q_2 onFailure;
    private final q_2 onCancel;

    /**
     * All four values are stored exactly as given, and none of them is replaced with a default.
     */
    public ResultHolder(
            Object value,
            q_2 onSuccess,
            q_2 onFailure,
            q_2 onCancel
    ) {
        this.value = value;
        this.onSuccess = onSuccess;
        this.onFailure = onFailure;
        this.onCancel = onCancel;
    }

    public /*synthetic*/ ResultHolder(
            Object value,
            q_2 onSuccess,
            q_2 onFailure,
            q_2 onCancel,
            int mask,
            g_2 marker
    ) {
        // Bit 8 of mask replaces onCancel with null. Every other argument passes through
        // unchanged.
        this(value, onSuccess, onFailure, (mask & 8) != 0 ? null : onCancel);
    }
}
