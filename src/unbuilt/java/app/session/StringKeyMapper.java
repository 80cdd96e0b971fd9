package app.session;

public final class StringKeyMapper extends c9.m_2 implements b9.l_2 {
    /**
     * Shared instance; each call wraps the non-null key in a new KeyedEntry.
     */
    public static final StringKeyMapper instance = new StringKeyMapper();

    public StringKeyMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        c9.l_2.e(key, "key");
        return new KeyedEntry(key);
    }
}
