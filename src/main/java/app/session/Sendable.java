package app.session;

import android.content.Context;

public interface Sendable {
    BuildType resolveBuildType(Context context);
}
