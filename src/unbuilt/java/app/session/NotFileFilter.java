package app.session;

/**
 * Accepts every value other than "file".
 */
public final class NotFileFilter extends c9.m_2 implements b9.l_2 {
    public static final NotFileFilter instance = new NotFileFilter();

    public NotFileFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String it = (String) obj;
        return !c9.l_2.a(it, "file");
    }
}
