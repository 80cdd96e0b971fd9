/*
 * Singleton file predicate that returns Boolean true only when the file's own name is exactly
 * bundle.zip. The comparison is case-sensitive, and the directory is not considered.
 */
package app.session;

import java.io.File;

public final class IsBundleFile extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function1 {
    public static final IsBundleFile INSTANCE = new IsBundleFile();

    public IsBundleFile() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
        return Boolean.valueOf(kotlin.jvm.internal.Intrinsics.areEqual(file.getName(), "bundle.zip"));
    }
}
