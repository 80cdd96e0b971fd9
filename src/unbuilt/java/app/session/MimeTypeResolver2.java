package app.session;

import java.io.File;

public final class MimeTypeResolver2 extends c9.m_2 implements b9.l_2 {

    public static final MimeTypeResolver2 instance = new MimeTypeResolver2();

    public MimeTypeResolver2() {
        super(1);
    }

    @Override
    public final Object invoke(Object input) {
        File file = (File)input;
        boolean isZip;
        c9.l_2.e(file, "file");
        CharSequence extension = Z8.k_2.s(file);
        String value = "zip";
        isZip = k9.g_2.q(extension, value, true);
        Object result;
        // Only a zip match gives application/zip. Every other file, including one with no
        // extension, is reported as video/mp4.
        if (isZip) {
            value = "application/zip";
        } else {
            value = "video/mp4";
        }

        result = value;
        return result;
    }
}
