package app.occlusion;

import V8.a_2;

public enum CaptureMethod {
    PIXEL_COPY,
    SURFACE_CONTROL_EXPERIMENTAL,
    LEGACY_DRAW;

    /**
     * Built once from values(), in declaration order, when the enum class initializes.
     */
    private static final a_2 lookup;

    static {
        lookup = V8.b_2.a(values());
    }
}
