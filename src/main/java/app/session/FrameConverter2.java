package app.session;

public interface FrameConverter2 {
    /**
     * Reads planes from the first map and writes results into the second.
     */
    void convert(RegionMap regionMap, RegionMap regionMap2);
}
