package app.session;

public final class PlaneCopier implements FrameConverter2 {
    public PlaneCopier() {
    }

    @Override
    public final void convert(RegionMap src, RegionMap dst) {
        for (int i = 0; i < 3; i++) {
            int[] srcPlane = src.counts[i];
            int[] dstPlane = dst.counts[i];
            int srcHeight = src.heightAt(i);
            int srcSize = src.widthAt(i) * srcHeight;
            int dstHeight = dst.heightAt(i);
            System.arraycopy(
                    srcPlane,
                    0,
                    dstPlane,
                    0,
                    Math.min(srcSize, dst.widthAt(i) * dstHeight));
        }
    }
}
