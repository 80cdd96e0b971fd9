package app.autofill;

import android.view.View;

/** A view to occlude in captures, how it was registered, and whether gestures on it are hidden. */
public final class OcclusionEntry {
    private final View view;
    private final ScanMode scanMode;
    private final boolean blockGestures;

    public OcclusionEntry(View view, ScanMode scanMode, boolean blockGestures) {
        this.view = view;
        this.scanMode = scanMode;
        this.blockGestures = blockGestures;
    }

    public View getView() {
        return view;
    }

    public ScanMode getScanMode() {
        return scanMode;
    }

    public boolean getBlockGestures() {
        return blockGestures;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof OcclusionEntry)) {
            return false;
        }
        OcclusionEntry that = (OcclusionEntry) other;
        return view == that.view && scanMode == that.scanMode && blockGestures == that.blockGestures;
    }

    @Override
    public int hashCode() {
        return (System.identityHashCode(view) * 31 + scanMode.hashCode()) * 31 + Boolean.hashCode(blockGestures);
    }

    @Override
    public String toString() {
        return "OcclusionEntry(view=" + view.getClass().getName() + ", scanMode=" + scanMode + ", blockGestures=" + blockGestures + ")";
    }
}
