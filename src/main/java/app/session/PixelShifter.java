package app.session;

import org.jcodec.common.model.Picture;
import org.jcodec.scale.Transform;
import org.jcodec.scale.Yuv444pToYuv420p;

/**
 * Planar 4:4:4 to 4:2:0, averaging each 2x2 chroma block; the samples are shifted down by the
 * given number of bits (2 for the 10-bit sources). The work is JCodec's own transform, which takes
 * the Pictures as they are.
 */
public final class PixelShifter implements Transform {
    public final Yuv444pToYuv420p transform;

    public PixelShifter(int shift) {
        this.transform = new Yuv444pToYuv420p(0, shift);
    }

    @Override
    public void transform(Picture source, Picture target) {
        transform.transform(source, target);
    }
}
