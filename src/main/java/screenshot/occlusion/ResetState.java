/*
 * The transform run by the engine's clear. It returns a State with a new empty api store and
 * leaves manual and config as they were.
 */
package screenshot.occlusion;

import java.util.EnumMap;
import java.util.Map;

import screenshot.occlusion.OcclusionRuleEngine.SourceStore;
import screenshot.occlusion.OcclusionRuleEngine.State;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ResetState extends Lambda implements Function1 {
    /**
     * The transform holds no state, so one shared instance serves every clear call.
     */
    public static final ResetState INSTANCE;

    public final State apply(State it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // Flags 15 build a SourceStore with all four maps empty. Mask 6 keeps manual and config,
        // so only the api argument is used.
        return State.copy$default(it, new SourceStore((Map)null, (EnumMap)null, (Map)null, (EnumMap)null, 15, (DefaultConstructorMarker)null), (SourceStore)null, (SourceStore)null, 6, (Object)null);
    }
    @Override
    public Object invoke(Object obj) {
        return this.apply((State)obj);
    }
    static {
        INSTANCE = new ResetState();
    }

    public ResetState() {
        super(1);
    }
}
