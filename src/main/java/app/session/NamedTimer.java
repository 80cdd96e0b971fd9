package app.session;

public final class NamedTimer {
    public final String name;
    public long size;

    public NamedTimer(String name) {
        this.name = name;
    }

    /**
     * The int argument is ignored. size starts at zero either way.
     */
    public NamedTimer(String name, int unused) {
        size = 0L;
        this.name = name;
    }
}
