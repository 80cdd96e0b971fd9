/*
 * Holds a capture capability description in final fields: three support flags, a maximum bitmap
 * Size, a preferred CaptureMethod, a list of quirks and a RenderBudget. The constructor checks the
 * four object arguments for null before storing any of them. equals, hashCode and toString each
 * use all seven fields, and only the quirk list and the PixelCopy flag have getters.
 */
package app.occlusion;

import android.util.Size;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class CaptureCapabilityProfile {
    private final boolean supportsPixelCopy;
    private final boolean supportsSurfaceControl;
    private final boolean supportsHardwareAcceleration;
    private final Size maxBitmapSize;
    private final CaptureMethod optimalCaptureMethod;
    /**
     * Stored as passed, so later changes to that list also change the results of equals and
     * hashCode.
     */
    private final List knownQuirks;
    private final RenderBudget performanceCharacteristics;

    /**
     * A null object argument stops construction at the first failing check, before any field is
     * assigned.
     */
    public CaptureCapabilityProfile(boolean supportsPixelCopy, boolean supportsSurfaceControl, boolean supportsHardwareAcceleration, Size maxBitmapSize, CaptureMethod optimalCaptureMethod, List knownQuirks, RenderBudget performanceCharacteristics) {
        Intrinsics.checkNotNullParameter(maxBitmapSize, "maxBitmapSize");
        Intrinsics.checkNotNullParameter(optimalCaptureMethod, "optimalCaptureMethod");
        Intrinsics.checkNotNullParameter(knownQuirks, "knownQuirks");
        Intrinsics.checkNotNullParameter(performanceCharacteristics, "performanceCharacteristics");
        this.supportsPixelCopy = supportsPixelCopy;
        this.supportsSurfaceControl = supportsSurfaceControl;
        this.supportsHardwareAcceleration = supportsHardwareAcceleration;
        this.maxBitmapSize = maxBitmapSize;
        this.optimalCaptureMethod = optimalCaptureMethod;
        this.knownQuirks = knownQuirks;
        this.performanceCharacteristics = performanceCharacteristics;
    }

    public final List getKnownQuirks() {
        return this.knownQuirks;
    }

    public final boolean getSupportsPixelCopy() {
        return this.supportsPixelCopy;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CaptureCapabilityProfile)) {
            return false;
        }
        CaptureCapabilityProfile captureCapabilityProfile = (CaptureCapabilityProfile) obj;
        // The flags and the CaptureMethod enum compare with ==, while Size, quirks and budget use
        // null-tolerant equals, so two profiles built from equal values are equal.
        return this.supportsPixelCopy == captureCapabilityProfile.supportsPixelCopy && this.supportsSurfaceControl == captureCapabilityProfile.supportsSurfaceControl && this.supportsHardwareAcceleration == captureCapabilityProfile.supportsHardwareAcceleration && Intrinsics.areEqual(this.maxBitmapSize, captureCapabilityProfile.maxBitmapSize) && this.optimalCaptureMethod == captureCapabilityProfile.optimalCaptureMethod && Intrinsics.areEqual(this.knownQuirks, captureCapabilityProfile.knownQuirks) && Intrinsics.areEqual(this.performanceCharacteristics, captureCapabilityProfile.performanceCharacteristics);
    }

    @Override
    public final int hashCode() {
        // Folds the fields in declaration order, starting from supportsPixelCopy and multiplying
        // the running value by 31 before each addition; because it uses the same seven fields as
        // equals, equal profiles hash alike.
        return this.performanceCharacteristics.hashCode() + ((this.knownQuirks.hashCode() + ((this.optimalCaptureMethod.hashCode() + ((this.maxBitmapSize.hashCode() + ((Boolean.hashCode(this.supportsHardwareAcceleration) + ((Boolean.hashCode(this.supportsSurfaceControl) + (Boolean.hashCode(this.supportsPixelCopy) * 31)) * 31)) * 31)) * 31)) * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "CaptureCapabilityProfile(supportsPixelCopy=" + this.supportsPixelCopy + ", supportsSurfaceControl=" + this.supportsSurfaceControl + ", supportsHardwareAcceleration=" + this.supportsHardwareAcceleration + ", maxBitmapSize=" + this.maxBitmapSize + ", optimalCaptureMethod=" + this.optimalCaptureMethod + ", knownQuirks=" + this.knownQuirks + ", performanceCharacteristics=" + this.performanceCharacteristics + ")";
    }
}
