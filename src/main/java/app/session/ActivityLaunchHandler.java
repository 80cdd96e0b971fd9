/*
 * Adapts a one-argument Kotlin function so that, given an Activity, it starts a coroutine in the
 * manager's scope running a StartMarkCoroutine built from the manager, listener and that activity.
 * The call returns Unit right after launching, so callers get no handle to the job.
 */
package app.session;

import android.app.Activity;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class ActivityLaunchHandler extends Lambda implements Function1 {
    public final SessionManager3 manager;
    public final SessionContext listener;

    public ActivityLaunchHandler(SessionManager3 manager, SessionContext listener) {
        // Arity 1 matches the single Activity argument taken by invoke.
        super(1);
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        // A non-Activity argument fails here with ClassCastException before the null check runs.
        Activity activity = (Activity) obj;
        Intrinsics.checkNotNullParameter(activity, "activity");
        // Each call builds a new StartMarkCoroutine for this activity and passes it, with the
        // manager's scope, to BuildersKt.launch.
        BuildersKt.launch(this.manager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> new StartMarkCoroutine(this.manager, this.listener, activity).invoke(continuation));
        return Unit.INSTANCE;
    }
}
