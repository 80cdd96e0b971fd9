/*
 * A function object that maps a File to a MIME type string by its extension: extensions ending in
 * zip, in any case, give application/zip, and all others give video/mp4.
 */
package app.session;

import java.io.File;

public final class MimeTypeResolver2 extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {

    public static final MimeTypeResolver2 instance = new MimeTypeResolver2();

    public MimeTypeResolver2() {
        super(1);
    }

    @Override
    public final Object invoke(Object input) {
        File file = (File)input;
        boolean isZip;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
        CharSequence extension = kotlin.io.FilesKt.getExtension(file);
        String value = "zip";
        // Uses a suffix test rather than equality, so data.gzip also gives application/zip, while
        // clip.mp4 gives video/mp4.
        isZip = kotlin.text.StringsKt.endsWith(extension, value, true);
        Object result;
        if (isZip) {
            value = "application/zip";
        } else {
            value = "video/mp4";
        }

        result = value;
        return result;
    }
}
