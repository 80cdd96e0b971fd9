package screenshot.occlusion;

import c9.g_2;
import c9.m_2;

import java.util.EnumMap;
import java.util.Map;

import screenshot.occlusion.OcclusionRuleEngine.SourceStore;
import screenshot.occlusion.OcclusionRuleEngine.State;

/**
 * Transform for clear(): swaps in an empty api store (flags 15), and mask 6 keeps manual and
 * config unchanged.
 */
final class ResetState extends m_2 implements b9.l_2 {
    public static final ResetState INSTANCE;

    public final State apply(State it) {
        c9.l_2.e(it, "it");
        return State.copy$default(it, new SourceStore((Map)null, (EnumMap)null, (Map)null, (EnumMap)null, 15, (g_2)null), (SourceStore)null, (SourceStore)null, 6, (Object)null);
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
