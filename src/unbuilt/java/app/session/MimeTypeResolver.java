package app.session;

import java.io.File;

import k9.g_2;
import Z8.k_2;

/**
 * Picks the upload content type for a file.
 */
public final class MimeTypeResolver extends c9.m_2 implements b9.l_2 {
    public static final MimeTypeResolver INSTANCE = new MimeTypeResolver();

    public MimeTypeResolver() {
        super(1);
    }

    /**
     * Files passing the zip check get application/zip; every other file, including one with no
     * extension, gets text/plain.
     */
    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        c9.l_2.e(file, "file");
        return g_2.q(k_2.s(file), "zip", true) ? "application/zip" : "text/plain";
    }
}
