package app.session;

import java.util.Set;
import kotlin.collections.SetsKt;

public abstract class SupportedTypes {
    public static final Set SUPPORTED_TYPES;

    static {
        SetsKt.setOf(new UploadFileType[]{UploadFileType.DATA, UploadFileType.VIDEO});
        // Only ICON, DEBUG_LOG and BUNDLE end up in SUPPORTED_TYPES. DATA and VIDEO do not.
        SUPPORTED_TYPES = SetsKt.setOf(new UploadFileType[]{UploadFileType.ICON, UploadFileType.DEBUG_LOG, UploadFileType.BUNDLE});
    }
}
