package app.session;

import java.io.File;

import app.util.StorageUtils;

/**
 * Function object from a File to what StorageUtils.resolve returns for it.
 */
public final class FileNameResolver extends c9.m_2 implements b9.l_2 {

    public static final FileNameResolver instance = new FileNameResolver();

    public FileNameResolver() {
        super(1);
    }

    @Override
    public final Object invoke(Object input) {
        File file = (File)input;
        Object result;
        c9.l_2.e(file, "file");
        // Only the bare file name is passed, so two files with the same name in different
        // directories resolve alike.
        result = StorageUtils.resolve(file.getName());
        return result;
    }
}
