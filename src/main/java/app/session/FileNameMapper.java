/*
 * Single-argument function object that maps a File to the result of StorageUtils.isIconFile on the
 * file's bare name, not its path; the shared INSTANCE can be reused.
 */
package app.session;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import app.util.StorageUtils;

public final class FileNameMapper extends Lambda implements Function1 {
    public static final FileNameMapper INSTANCE = new FileNameMapper();

    public FileNameMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object o) {
        File file = (File) o;
        Intrinsics.checkNotNullParameter(file, "file");
        return StorageUtils.isIconFile(file.getName());
    }
}
