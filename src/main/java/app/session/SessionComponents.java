package app.session;

/** What the screen tagger tells about screen changes beyond the timeline: the screen listener. */
public final class SessionComponents {
    public volatile ScreenListener screenListener;
}
