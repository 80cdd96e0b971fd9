package app.autofill;

import android.view.View;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import occlusion.OcclusionArea;

/**
 * The views to occlude in captures: views the app registers (manual), views it allowlists
 * (ignored) and the sensitive views a scan finds under each window root (auto).
 */
public interface SensitiveViewRegistry {
    void clearAutoViews();

    void registerAutoViews(CaptureRequest root, Collection allAuto);

    void registerManualView(View view, boolean blockGestures);

    /** The attached views to occlude under root, as OcclusionEntry items. */
    Set<OcclusionEntry> getSnapshot(CaptureRequest root);

    /** Screen rects of every registered view, as OcclusionArea items. */
    List<OcclusionArea> getTransitionRects();

    /** Finds the manually registered views again in a rebuilt hierarchy under root. */
    void applyManualDescriptors(View root);

    void registerIgnoredView(View view);
}
