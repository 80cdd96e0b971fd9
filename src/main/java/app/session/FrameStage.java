package app.session;

/**
 * Where a FramePacket is in the pipeline: captured, waiting for its occlusion pass, or ready for
 * the encoder.
 */
public enum FrameStage {
    CAPTURED,
    READY_FOR_OCCLUSION,
    READY_FOR_ENCODING
}
