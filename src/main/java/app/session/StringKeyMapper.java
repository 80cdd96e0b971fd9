/*
 * Shared one-argument function that wraps a String key in a new KeyedEntry; a non-String argument
 * throws ClassCastException and a null key is rejected.
 */
package app.session;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class StringKeyMapper extends Lambda implements Function1 {
    public static final StringKeyMapper instance = new StringKeyMapper();

    public StringKeyMapper() {
        super(1);
    }

    @Override
    public final Object invoke(Object obj) {
        String key = (String) obj;
        Intrinsics.checkNotNullParameter(key, "key");
        return new KeyedEntry(key);
    }
}
