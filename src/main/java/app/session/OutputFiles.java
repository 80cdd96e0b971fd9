package app.session;

import com.uxcam.datamodel.DataModelConfig;

import app.util.StorageUtils;

import java.io.File;

public abstract class OutputFiles {

    /**
     * Create an output file in the resolved directory, creating the directory if needed.
     *
     * <p>If {@code outputDir} is empty or unspecified, falls back to the Data Model's
     * default directory.
     *
     * @param outputDir the target directory path (may be empty)
     * @return a {@link File} handle for the new output file
     */
    public static File createOutputFile(String outputDir) {
        if (outputDir == null || outputDir.isEmpty()) {
            outputDir = StorageUtils.rootPath(true);
            // If the default directory is also null, an empty path is passed on to
            // resolveDirectory.
            if (outputDir == null) outputDir = "";
        }
        boolean debugEnabled = DataModelConfig.debugEnabled;
        String dir = StorageUtils.resolveDirectory(outputDir, true);
        File dirFile = new File(dir);
        // mkdirs also creates missing parent directories. An existing directory is left as it is.
        if (!dirFile.exists()) dirFile.mkdirs();
        String name = StorageUtils.videoFileName(true);
        // Only a handle is returned; the file itself is not created here.
        return new File(dirFile, name);
    }
}
