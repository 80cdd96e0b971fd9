package app.session;

/** A screen as the coordinator files it on the timeline: name, how it was named, who named it. */
public final class TimelineScreen {
    public final String name;
    public final boolean isManual;
    public final boolean isFragment;
    public final String tagger;
    /** The kind of screen entry; 4 is a screen tagged by the coordinator. */
    public final int type;

    public TimelineScreen(String name, boolean isManual, boolean isFragment, String tagger, int type) {
        this.name = name;
        this.isManual = isManual;
        this.isFragment = isFragment;
        this.tagger = tagger;
        this.type = type;
    }

    @Override
    public String toString() {
        return "TimelineScreen(name=" + name + ", manual=" + isManual + ", fragment=" + isFragment + ", tagger=" + tagger + ")";
    }
}
