package app.session;

/**
 * Pairs a fixed id with a job that can be replaced and may be null until set.
 */
public final class TrackHolder {
    public kotlinx.coroutines.Job job;
    public final int id;

    public TrackHolder(int id) {
        this.id = id;
    }
}
