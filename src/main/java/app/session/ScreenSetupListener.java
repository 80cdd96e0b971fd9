package app.session;

/** Told once a tagged screen is on the timeline (when DataModelConfig.notifyOnScreenSetup is on). */
public interface ScreenSetupListener {
    void onScreenSetup();
}
