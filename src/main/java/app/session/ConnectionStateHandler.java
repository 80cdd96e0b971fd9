/*
 * Flow collector that turns each lifecycle snapshot into a running flag, which is written both to
 * the global Flags.enabled and to the owning controller's started field.
 */
package app.session;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlinx.coroutines.flow.FlowCollector;

public final class ConnectionStateHandler implements FlowCollector {
    public final LifecycleController owner;

    public ConnectionStateHandler(LifecycleController owner) {
        this.owner = owner;
    }

    @Override
    public final Object emit(Object value, Continuation continuation) {
        LifecycleSnapshot snapshot = (LifecycleSnapshot) value;
        LifecycleController controller = this.owner;
        Locator state = snapshot.state;
        boolean running;

        controller.getClass();
        if (state instanceof ServiceStarting) {
            running = true;
        } else {
            running = state instanceof RunningState;
            if (!running) {
                // While stopping, the previous started value is carried over, so the flag only
                // turns false once some other state arrives. Starting and running states give
                // true, and all others give false.
                if (state instanceof StoppingSession) {
                    running = controller.started;
                } else {
                    running = false;
                }
            }
        }
        Flags.enabled = running;
        controller.started = running;
        return Unit.INSTANCE;
    }
}
