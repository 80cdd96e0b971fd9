package app.session;

import org.jcodec.common.model.Picture;

public interface FrameConverter2 {
    /**
     * Reads planes from the first map and writes results into the second.
     */
    void convert(Picture regionMap, Picture regionMap2);
}
