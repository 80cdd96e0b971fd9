package app.session;

import java.io.File;
import java.io.FilenameFilter;

import app.util.StorageUtils;

public final class NameFilter implements FilenameFilter {
    @Override
    public final boolean accept(File file, String name) {
        return StorageUtils.isVideoFile(name);
    }
}
