package app.session;

import android.app.Activity;

public final class ActivityLaunchHandler extends c9.m_2 implements b9.l_2 {
    public final SessionManager3 manager;
    public final SessionContext listener;

    public ActivityLaunchHandler(SessionManager3 manager, SessionContext listener) {
        super(1);
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final Object invoke(Object obj) {
        // Any argument that is not an Activity fails here with ClassCastException.
        Activity activity = (Activity) obj;
        c9.l_2.e(activity, "activity");
        // Each call builds a new StartMarkCoroutine for this activity and passes it, with the
        // manager's scope, to m9.i_2.d.
        m9.i_2.d(this.manager.scope, null, null, new StartMarkCoroutine(this.manager, this.listener, activity, null), 3, null);
        return O8.x_2.a;
    }
}
