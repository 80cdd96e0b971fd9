package app.session;

public abstract class SessionStateBase extends Mp4Box {
    protected SessionStateBase() {
        super(null);
    }
}
