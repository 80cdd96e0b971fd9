package app.session;

import com.uxcam.screenaction.log.Verbose;

import app.occlusion.OcclusionTracker;

/** A pooled resource that MemoryPressureListener releases under memory pressure. */
public final class PoolMemoryHandler {
    public final OcclusionTracker delegate;

    public PoolMemoryHandler(OcclusionTracker delegate) {
        this.delegate = delegate;
    }

    public static void log(String message) {
        Verbose.debugD("[Memory] " + message, Verbose.LogTag.SCREEN_RECORDING);
    }
}
