package app.session;

/** Where the coordinator files a tagged screen: the timeline handler, and the screen listener's components. */
public final class TimelineSink {
    public final Disposable timelineHandler;
    public final AnalyticsEventBuilder eventLogger;
    public final SessionComponents sessionHolder;

    public TimelineSink(Disposable timelineHandler, AnalyticsEventBuilder eventLogger, SessionComponents sessionHolder) {
        this.timelineHandler = timelineHandler;
        this.eventLogger = eventLogger;
        this.sessionHolder = sessionHolder;
    }
}
