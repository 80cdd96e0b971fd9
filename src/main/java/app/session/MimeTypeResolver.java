/*
 * Singleton that maps a file to a content type. It returns application/zip when the extension ends
 * with zip in any case, such as ZIP or gzip, and text/plain otherwise, including for files with no
 * extension.
 */
package app.session;

import java.io.File;

import kotlin.text.StringsKt;
import kotlin.io.FilesKt;

public final class MimeTypeResolver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final MimeTypeResolver INSTANCE = new MimeTypeResolver();

    public MimeTypeResolver() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
        return StringsKt.endsWith(FilesKt.getExtension(file), "zip", true) ? "application/zip" : "text/plain";
    }
}
