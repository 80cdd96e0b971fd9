package app.state;

/**
 * A select clause: the object selected on with the handlers that register it, process its result
 * and build its cancellation handler (StateHolder, ResultHolder).
 */
public interface StateContract {
}
