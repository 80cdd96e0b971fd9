/*
 * Lists three capture paths; the static lookup holds the Kotlin EnumEntries list built from
 * values().
 */
package app.occlusion;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum CaptureMethod {
    PIXEL_COPY,
    SURFACE_CONTROL_EXPERIMENTAL,
    LEGACY_DRAW;

    private static final EnumEntries lookup;

    static {
        lookup = EnumEntriesKt.enumEntries(values());
    }
}
