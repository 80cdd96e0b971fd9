/*
 * Wraps a cancel request as a one-argument callback. The constructor captures the gateway, the
 * local session id, the background reason, the backend name and three flags. Invoking it tells the
 * gateway's upload manager to cancel, then has the gateway log which cancel path was taken. The
 * Boolean argument only goes through a cast, so its value never changes what happens.
 */
package app.session;

import com.uxcam.screenaction.log.Verbose;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class CancelGatewayAction extends Lambda implements Function1 {
    public final CancelGateway orchestrator;
    public final String localSessionId;
    public final BackgroundReason backendInfo;
    public final String backendName;
    public final boolean endImmediately;
    public final boolean notifyRemote;
    public final boolean persistState;

    public CancelGatewayAction(CancelGateway gateway, String localSessionId, BackgroundReason backendInfo, String backendName, boolean endImmediately, boolean notifyRemote, boolean persistState) {
        super(1);
        this.orchestrator = gateway;
        this.localSessionId = localSessionId;
        this.backendInfo = backendInfo;
        this.backendName = backendName;
        this.endImmediately = endImmediately;
        this.notifyRemote = notifyRemote;
        this.persistState = persistState;
    }

    @Override
    public final Object invoke(Object obj) {
        ((Boolean) obj).getClass();
        CancelGateway gateway = this.orchestrator;
        UploadManager uploadManager = gateway.orchestrator;
        if (uploadManager != null) {
            // This call is skipped when the gateway has no upload manager, but the debug line
            // below still logs.
            uploadManager.cancelSessionAsync(this.localSessionId, this.backendInfo.code);
        }
        Verbose.Companion.d("[CANCEL_GATEWAY] Notified orchestrator of cancel for local=" + this.localSessionId, Verbose.LogTag.SESSION);
        CancelGateway gateway1 = this.orchestrator;
        gateway1.getClass();
        gateway1.logCancelPath(this.endImmediately, this.localSessionId, this.notifyRemote, this.persistState, this.backendName);
        return Unit.INSTANCE;
    }
}
