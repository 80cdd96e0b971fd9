/*
 * Copies the three picture planes from src to dst without scaling.
 */
package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;

public final class PlaneCopier implements Transform {
    public PlaneCopier() {
    }

    @Override
    public final void transform(Picture src, Picture dst) {
        for (int i = 0; i < 3; i++) {
            int[] srcPlane = src.getData()[i];
            int[] dstPlane = dst.getData()[i];
            int srcHeight = src.getPlaneHeight(i);
            int srcSize = src.getPlaneWidth(i) * srcHeight;
            int dstHeight = dst.getPlaneHeight(i);
            // Each plane copies min(source width*height, destination width*height) values from
            // index 0, so a 4x4 source into a 2x4 destination copies the first 8, and a larger
            // destination keeps its remaining values.
            System.arraycopy(
                    srcPlane,
                    0,
                    dstPlane,
                    0,
                    Math.min(srcSize, dst.getPlaneWidth(i) * dstHeight));
        }
    }
}
