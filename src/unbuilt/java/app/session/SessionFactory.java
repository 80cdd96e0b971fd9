package app.session;

import android.content.Context;
import app.util.StorageUtils;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class SessionFactory extends Lambda implements Function0 {
    public final SessionRepository components;

    public SessionFactory(SessionRepository components) {
        super(0);
        this.components = components;
    }

    @Override
    public final Object invoke() {
        Sendable cached = ((ServiceLocator) this.components.sdk.getValue()).getCachedGestures();
        Sendable sendable = cached == null ? new BuildTypeResolver() : cached;
        SessionRepository components = this.components;
        Context context = components.appContext;
        KeyValueStore threadPolicy =
                ((ServiceLocator) components.sdk.getValue()).getThreadPolicy();
        // Reading the flag makes sure the data model class is initialized
        boolean enabled = com.uxcam.datamodel.DataModelConfig.enabled;
        String rootUrl = StorageUtils.getRootUrl(true);
        Intrinsics.checkNotNullExpressionValue(rootUrl, "getRootUrl(...)");
        return new SessionDataProvider(context, threadPolicy, sendable, rootUrl, null);
    }
}
