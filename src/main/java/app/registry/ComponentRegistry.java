package app.registry;

import android.content.Context;

import java.util.concurrent.atomic.AtomicReference;

import app.core.AppContext;
import app.occlusion.OcclusionTracker;

/** Hands the memory manager the components that hold pooled resources. */
public final class ComponentRegistry {
    public static final AtomicReference<ComponentRegistry> instance = new AtomicReference<>(new ComponentRegistry());

    /** The capture's bitmap pool, as a releasable resource. */
    public OcclusionTracker getOcclusionTracker(Context context) {
        return new OcclusionTracker(AppContext.getInstance().getBitmapPool(context));
    }
}
