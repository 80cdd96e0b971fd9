/*
 * Packs two required session files and one optional file into bundle.zip inside the session
 * directory. writeBundle streams the entries into a temporary sibling, syncs it to disk and only
 * then moves it into place, so a failure while writing the archive leaves the bundle path
 * untouched.
 */
package app.session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public final class SessionBundleWriter {
    public final File primaryFile;
    public final File optionalFile;
    public final File secondaryFile;
    public final File bundleFile;

    /**
     * optional may be null; primary and secondary are opened unconditionally, so a missing one
     * makes writeBundle throw.
     */
    public SessionBundleWriter(File sessionDir, File primary, File optional, File secondary) {
        this.primaryFile = primary;
        this.optionalFile = optional;
        this.secondaryFile = secondary;
        bundleFile = new File(sessionDir, "bundle.zip");
    }

    public static void addFileToZip(ZipOutputStream zipOut, File file) throws IOException {
        // Entries are named by file name only, so two inputs sharing a name make putNextEntry
        // throw a duplicate-entry ZipException.
        ZipEntry entry = new ZipEntry(file.getName());
        zipOut.putNextEntry(entry);
        byte[] buffer = new byte[16384];
        try (FileInputStream fis = new FileInputStream(file)) {
            int n;
            while ((n = fis.read(buffer, 0, buffer.length)) != -1) {
                zipOut.write(buffer, 0, n);
            }
        }
        zipOut.closeEntry();
    }

    /**
     * Writes the bundle to a temporary file (bundle.zip.tmp) first, then renames it to the final
     * destination (bundle.zip), falling back to copying the temporary file if the rename fails.
     */
    public final void writeBundle() throws IOException {
        File tmpFile = new File(bundleFile.getParentFile(), bundleFile.getName() + ".tmp");

        try (FileOutputStream fos = new FileOutputStream(tmpFile)) {
            ZipOutputStream zipOut = new ZipOutputStream(fos);
            try {
                addFileToZip(zipOut, primaryFile);
                addFileToZip(zipOut, secondaryFile);

                if (optionalFile != null) {
                    addFileToZip(zipOut, optionalFile);
                }
                zipOut.finish();
                zipOut.flush();
            } catch (Throwable error) {
                try {
                    zipOut.close();
                } catch (Throwable closeError) {
                    error.addSuppressed(closeError);
                }
                throw error;
            }
            // force to disk before rename
            try {
                fos.getFD().sync();
            } catch (Throwable ignored) {
            }
            zipOut.close();
        } // FileOutputStream auto-closed here

        // On success the temporary file no longer exists, so this branch needs no cleanup.
        boolean renamed = tmpFile.renameTo(bundleFile);

        if (!renamed) {
            // fallback: copy the temporary file over the bundle
            try (FileInputStream fis = new FileInputStream(tmpFile); FileOutputStream out = new FileOutputStream(bundleFile)) {
                byte[] buf = new byte[16384];
                int n;
                while ((n = fis.read(buf)) != -1) out.write(buf, 0, n);
                out.flush();
                try {
                    out.getFD().sync();
                } catch (Throwable ignored) {
                }
            }
            // Runs only after the copy completes; if the copy throws, the temporary file stays
            // behind.
            tmpFile.delete();
        }
    }
}
