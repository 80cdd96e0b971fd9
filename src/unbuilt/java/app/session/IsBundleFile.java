package app.session;

import java.io.File;

public final class IsBundleFile extends c9.m_2 implements b9.l_2 {
    public static final IsBundleFile INSTANCE = new IsBundleFile();

    public IsBundleFile() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        // Only the exact, case-sensitive name bundle.zip matches; the directory is ignored.
        File file = (File) obj;
        c9.l_2.e(file, "file");
        return Boolean.valueOf(c9.l_2.a(file.getName(), "bundle.zip"));
    }
}
