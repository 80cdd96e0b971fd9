/*
 * A shared zero-argument Kotlin function whose invoke() builds a new TrackHolder from
 * DataModelConfig.DEFAULT on every call, so callers never share a holder through it.
 */
package app.session;

import com.uxcam.datamodel.DataModelConfig;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SessionStateProvider extends Lambda implements Function0 {
    public static final SessionStateProvider instance = new SessionStateProvider();

    public SessionStateProvider() {
        super(0);
    }

    @Override
    public final Object invoke() {
        return new TrackHolder(DataModelConfig.DEFAULT);
    }
}
