package app.session;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class SupportedTypes {
    public static final Set SUPPORTED_TYPES;

    static {
        SetsKt.setOf(new FileType[]{FileType.DATA, FileType.VIDEO});
        // Only ICON, DEBUG_LOG and BUNDLE end up in SUPPORTED_TYPES. DATA and VIDEO do not.
        SUPPORTED_TYPES = SetsKt.setOf(new FileType[]{FileType.ICON, FileType.DEBUG_LOG, FileType.BUNDLE});
    }
}
