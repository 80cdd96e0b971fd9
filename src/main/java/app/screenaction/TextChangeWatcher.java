/*
 * Text watcher that marks its ScreenAction with "text_changed" set to true whenever the watched
 * text changes; the other two callbacks only reject null input.
 */
package app.screenaction;

import kotlin.jvm.internal.Intrinsics;

public final class TextChangeWatcher implements android.text.TextWatcher {
    public final app.data.ScreenAction screenAction;
    public TextChangeWatcher(app.data.ScreenAction screenAction) {
        this.screenAction = screenAction;
    }
    @Override
    public final void afterTextChanged(android.text.Editable editable) {
        Intrinsics.checkNotNullParameter(editable, "s");
    }
    @Override
    public final void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(charSequence, "s");
    }
    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        Intrinsics.checkNotNullParameter(charSequence, "s");
        // Fires on every edit, but repeated edits only rewrite the same true value.
        this.screenAction.putProperty("text_changed", Boolean.TRUE);
    }
}
