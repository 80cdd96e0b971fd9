package app.session;

import java.io.File;

import app.util.StorageUtils;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Function object from a File to whether StorageUtils counts it as a session data file.
 */
public final class FileNameResolver extends Lambda implements Function1 {

    public static final FileNameResolver instance = new FileNameResolver();

    public FileNameResolver() {
        super(1);
    }

    @Override
    public final Object invoke(Object input) {
        File file = (File)input;
        Object result;
        Intrinsics.checkNotNullParameter(file, "file");
        // Only the bare file name is passed, so two files with the same name in different
        // directories resolve alike.
        result = StorageUtils.isDataFile(file.getName());
        return result;
    }
}
