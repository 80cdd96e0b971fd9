package app.session;

/** The state an UploadQueue keeps its screen lists in (SessionState). */
public interface StateHolder {
}
