package app.session;

import java.util.Set;

public abstract class SupportedTypes {
    public static final Set SUPPORTED_TYPES;

    static {
        P8.S_2.i(new FileType[]{FileType.DATA, FileType.VIDEO});
        // Only ICON, DEBUG_LOG and BUNDLE end up in SUPPORTED_TYPES. DATA and VIDEO do not.
        SUPPORTED_TYPES = P8.S_2.i(new FileType[]{FileType.ICON, FileType.DEBUG_LOG, FileType.BUNDLE});
    }
}
