/*
 * Single-argument Kotlin function that returns "application/zip" for any File, without looking at
 * the file.
 */
package app.session;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * MIME type resolver for ZIP files.
 */
public final class ZipMimeTypeResolver extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    @NonNull
    public static final ZipMimeTypeResolver INSTANCE;

    public ZipMimeTypeResolver() {
        super(1);
    }

    @Override
    public Object invoke( Object file) {
        // The argument must be a non-null File; otherwise the cast or the null check throws before
        // anything is returned.
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter((File)file, "<anonymous parameter 0>");
        return "application/zip";
    }

    static {
        ZipMimeTypeResolver instance = new ZipMimeTypeResolver();
        INSTANCE = instance;
    }
}
