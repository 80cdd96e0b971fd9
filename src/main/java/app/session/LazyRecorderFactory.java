/*
 * Supplies the session manager object for a SessionManager3. If its actionMarker is set, that
 * object is returned. Otherwise a new SessionManager1 is built from the source's context,
 * configRepository, environmentProvider and other fields. Nothing here stores the built object on
 * the source, so each call without an actionMarker builds a fresh graph. The ServiceLocator
 * singleton and its SessionTracker are created the first time they are needed and reused
 * afterwards.
 */
package app.session;

import android.content.Context;

import app.core.AppContext;
import app.screenaction.module.ScreenActionModule;
import app.orientation.Keys;
import app.util.StorageUtils;
import com.uxcam.datamodel.DataModelConfig;

public final class LazyRecorderFactory extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function0 {
    public final SessionManager3 source;

    public LazyRecorderFactory(SessionManager3 sessionManager3) {
        super(0);
        this.source = sessionManager3;
    }

    @Override
    public final Object invoke() {
        SessionManager3 sessionManager3 = this.source;
        ActionMarker actionMarker = sessionManager3.actionMarker;
        if (actionMarker != null) {
            return actionMarker;
        }
        Context context = sessionManager3.context;
        // A null context fails here with an exception before any object is created.
        kotlin.jvm.internal.Intrinsics.checkNotNull(context);
        ConfigHolder configRepository = this.source.configRepository;
        Sendable environmentProvider = this.source.environmentProvider;
        boolean enabled = DataModelConfig.enabled;
        String rootUrl = StorageUtils.rootPath(true);
        // rootPath(true) must not return null; a null root fails at this check.
        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(rootUrl, "getRootUrl(...)");
        // This single SessionDataProvider is passed to both the SettingsRepository and the
        // SessionManager1, so both hold the same instance.
        SessionDataProvider sessionDataProvider = new SessionDataProvider(context, configRepository, environmentProvider, rootUrl, null);
        Context verifierContext = this.source.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(verifierContext);
        ConfigHolder verifierConfigRepository = this.source.configRepository;
        Sendable verifierEnvironmentProvider = this.source.environmentProvider;
        // The occlusion config, payload builder and verification cache are created anew on each
        // call, from the same context, environment provider and config repository.
        SettingsRepository sessionVerifier = new SettingsRepository(verifierContext, verifierConfigRepository, verifierEnvironmentProvider, new OcclusionConfig(), new SdkPayloadBuilder(verifierContext, verifierEnvironmentProvider, verifierConfigRepository), new VerificationCache(verifierContext), sessionDataProvider);
        Context settingsContext = this.source.context;
        // The shared service locator is created on first use.
        if (ServiceLocator.instance == null) {
            AppContext appContext = AppContext.Companion.getInstance();
            ScreenActionModule sdkServices = ScreenActionModule.Companion.getInstance();
            ServiceLocator.instance = new ServiceLocator(appContext, sdkServices);
        }
        ServiceLocator serviceLocator = ServiceLocator.instance;
        kotlin.jvm.internal.Intrinsics.checkNotNull(serviceLocator);
        Keys actionPipeline = serviceLocator.getServiceHandler();
        LifecycleManager settingsLifecycleManager = this.source.lifecycleManager;
        SettingsApplier settingsApplier = new SettingsApplier(settingsContext, actionPipeline, settingsLifecycleManager);
        Context storeContext = this.source.context;
        kotlin.jvm.internal.Intrinsics.checkNotNull(storeContext);
        PreferencesStore preferenceStore = new PreferencesStore(storeContext);
        // One PreferencesStore backs both the offline session counter and the cancel state
        // manager.
        OfflineSessionCounter offlineSessionCounter = new OfflineSessionCounter(preferenceStore);
        CancelStateManager cancelStateManager = new CancelStateManager(preferenceStore);
        Context managerContext = this.source.context;
        SessionDataStore sessionRepository = this.source.sessionRepository;
        ConfigHolder managerConfigRepository = this.source.configRepository;
        // This repeats the lazy creation above; once the instance is set, it is skipped.
        if (ServiceLocator.instance == null) {
            AppContext appContext = AppContext.Companion.getInstance();
            ScreenActionModule sdkServices = ScreenActionModule.Companion.getInstance();
            ServiceLocator.instance = new ServiceLocator(appContext, sdkServices);
        }
        ServiceLocator locator = ServiceLocator.instance;
        kotlin.jvm.internal.Intrinsics.checkNotNull(locator);
        SessionTracker sessionTracker = locator.sessionTracker;
        // The tracker is stored on the locator, so later calls reuse the same SessionTracker.
        if (sessionTracker == null) {
            sessionTracker = new SessionTracker();
            locator.sessionTracker = sessionTracker;
        }
        // stateMutex, lifecycleManager and scope are passed straight through, so the new manager
        // shares them with the SessionManager3.
        return new SessionManager1(managerContext, sessionVerifier, settingsApplier, sessionRepository, managerConfigRepository, sessionDataProvider, offlineSessionCounter, sessionTracker, this.source.stateMutex, cancelStateManager, this.source.lifecycleManager, this.source.scope);
    }
}
