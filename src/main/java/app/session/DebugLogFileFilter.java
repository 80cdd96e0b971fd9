/*
 * Single-argument file predicate that returns true only when the file's name exactly equals the
 * fixed debug log name; one shared instance is exposed as INSTANCE.
 */
package app.session;

import java.io.File;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class DebugLogFileFilter extends Lambda implements Function1 {
    public static final DebugLogFileFilter INSTANCE = new DebugLogFileFilter();

    public DebugLogFileFilter() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        File file = (File) obj;
        // The comparison is case-sensitive and uses the bare name, not the path.
        return Boolean.valueOf(Intrinsics.areEqual(file.getName(), "UXCamDebugLog.log"));
    }
}
