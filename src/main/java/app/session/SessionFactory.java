/*
 * Lazily builds a SessionDataProvider from shared services: the app context, the config
 * repository, a build-type source and the storage root path.
 */
package app.session;

import android.content.Context;
import app.util.StorageUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SessionFactory extends Lambda implements Function0 {
    public final SessionUploader components;

    public SessionFactory(SessionUploader components) {
        super(0);
        this.components = components;
    }

    @Override
    public final Object invoke() {
        Sendable cached = ServiceLocator.getInstance().getEnvironmentProvider();
        // When the service locator has no environment provider, a fresh BuildTypeResolver is used,
        // so the provider always gets a non-null Sendable.
        Sendable sendable = cached == null ? new BuildTypeResolver() : cached;
        SessionUploader components = this.components;
        Context context = components.appContext;
        ConfigHolder threadPolicy = ServiceLocator.getInstance().getConfigRepository();
        // Reading the flag makes sure the data model class is initialized
        boolean enabled = com.uxcam.datamodel.DataModelConfig.enabled;
        // A null root path fails the check on the next line, and invoke throws instead of building
        // a provider.
        String rootUrl = StorageUtils.rootPath(true);
        Intrinsics.checkNotNullExpressionValue(rootUrl, "getRootUrl(...)");
        return new SessionDataProvider(context, threadPolicy, sendable, rootUrl, null);
    }
}
