/*
 * One-argument function that casts its argument to File and returns the StorageUtils.isVideoFile
 * result for the file's name. The shared INSTANCE serves all callers.
 */
package app.session;

import app.util.StorageUtils;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class FileKeyMapper extends Lambda implements Function1 {
    public static final FileKeyMapper INSTANCE = new FileKeyMapper();

    public FileKeyMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object value) {
        // Any argument that is not a File throws ClassCastException here.
        File file = (File) value;
        return StorageUtils.isVideoFile(file.getName());
    }
}
