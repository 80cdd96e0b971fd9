/*
 * Lazy initializer that returns the owner's existing CancelGateway if one is set. Otherwise it
 * builds a new one from the owner's context, its session repository and its lazily created state
 * and settings objects, plus fresh preference, client and event helpers.
 */
package app.session;

import android.content.Context;

import app.screenaction.module.ScreenActionModule;
import app.core.AppContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UploadManagerProvider extends Lambda implements Function0 {
    public final SessionManager3 owner;

    @Override
    public final Object invoke() {
        CancelGateway existing = this.owner.cancelGateway;
        // A newly built gateway is returned without being assigned to owner.cancelGateway.
        if (existing == null) {
            if (ServiceLocator.instance == null) {
                AppContext appContext = AppContext.Companion.getInstance();
                ScreenActionModule screenActionModule = ScreenActionModule.Companion.getInstance();
                ServiceLocator.instance = new ServiceLocator(appContext, screenActionModule);
            }
            ServiceLocator serviceLocator = ServiceLocator.instance;
            Intrinsics.checkNotNull(serviceLocator);
            PreferencesStore store = new PreferencesStore(this.owner.context);
            CancelStateManager cancelStateManager = new CancelStateManager(store);
            Context context = this.owner.context;
            Intrinsics.checkNotNull(context);
            SessionCancelClient cancelClient = new SessionCancelClient(context);
            // UploadManager comes from its shared instance rather than being constructed here.
            UploadManager manager = UploadManager.getInstance();
            AnalyticsEventBuilder eventBuilder = new AnalyticsEventBuilder();
            CancelEventEmitter emitter = new CancelEventEmitter(eventBuilder);
            Context context2 = this.owner.context;
            PendingMarker sessionRepository = this.owner.sessionRepository;
            // Reading stateLazy and settingsLazy forces those lazy values to be created if they do
            // not exist yet.
            ActionMarker stateMarker = (ActionMarker) this.owner.stateLazy.getValue();
            SessionStopper settingsValidator = (SessionStopper) this.owner.settingsLazy.getValue();
            return new CancelGateway(context2, sessionRepository, cancelStateManager, cancelClient, manager, stateMarker, settingsValidator, emitter);
        }
        return existing;
    }

    /**
     * super(0) declares this lambda as taking no arguments, matching Function0.
     */
    public UploadManagerProvider(SessionManager3 sessionManager2) {
        super(0);
        this.owner = sessionManager2;
    }
}
