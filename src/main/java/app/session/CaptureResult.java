/*
 * Immutable holder for one capture: a bitmap, its view roots, a capture method label and an
 * optional callback, with value equality over all four fields.
 */
package app.session;

import android.graphics.Bitmap;

import java.util.List;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class CaptureResult {
    public final Bitmap bitmap;
    public final List viewRoots;
    public final String captureMethod;
    /**
     * May be null: unlike the other three it is not null-checked, and hashCode counts null as 0.
     */
    public final Function1 returnToPool;

    /**
     * Throws on a null bitmap, viewRoots or captureMethod before any field is set.
     */
    public CaptureResult(Bitmap bitmap, List viewRoots, String captureMethod, Function1 returnToPool) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(viewRoots, "viewRoots");
        Intrinsics.checkNotNullParameter(captureMethod, "captureMethod");
        this.bitmap = bitmap;
        this.viewRoots = viewRoots;
        this.captureMethod = captureMethod;
        this.returnToPool = returnToPool;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CaptureResult)) {
            return false;
        }
        CaptureResult captureResult = (CaptureResult) o;

        if (!Intrinsics.areEqual(this.bitmap, captureResult.bitmap)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.viewRoots, captureResult.viewRoots)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.captureMethod, captureResult.captureMethod)) {
            return false;
        }
        // The callback is compared with its own equals, so unless its type overrides equals only
        // the same callback instance matches.
        if (!Intrinsics.areEqual(this.returnToPool, captureResult.returnToPool)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Folds the fields in order, ((bitmap*31 + viewRoots)*31 + captureMethod)*31, then adds
        // the callback hash; combineHash supplies the captureMethod step.
        int iCombineHash = HashCombiner.combineHash((this.viewRoots.hashCode() + (this.bitmap.hashCode() * 31)) * 31, 31, this.captureMethod);
        Function1 consumer = this.returnToPool;
        return iCombineHash + (consumer == null ? 0 : consumer.hashCode());
    }

    @Override
    public String toString() {
        return "CaptureResult(bitmap=" + this.bitmap + ", viewRoots=" + this.viewRoots + ", captureMethod=" + this.captureMethod + ", returnToPool=" + this.returnToPool + ')';
    }
}
