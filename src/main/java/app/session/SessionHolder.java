/*
 * Wraps one pipeline context holder in a final field set at construction.
 */
package app.session;

public final class SessionHolder {
    public final PipelineContextHolder session;

    public SessionHolder(PipelineContextHolder pipelineContextHolder) {
        session = pipelineContextHolder;
    }
}
