/*
 * Maps a Compose semantics configuration to a CaptureStage by testing its properties in a fixed
 * order and returning the first match, or UNKNOWN if none apply.
 */
package app.screenaction;

import androidx.compose.ui.semantics.Role;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsConfigurationKt;
import androidx.compose.ui.semantics.SemanticsProperties;

import java.util.Collection;
import java.util.List;

public final class SemanticsClassifier {
    public static CaptureStage classifyElementType(SemanticsConfiguration semanticsConfiguration) {
        String name;
        c9.l_2.e(semanticsConfiguration, "config");
        SemanticsProperties semanticsProperties = SemanticsProperties.INSTANCE;
        Role role = (Role) SemanticsConfigurationKt.getOrNull(semanticsConfiguration, semanticsProperties.getRole());
        if (role != null) {
            name = Role.toString_impl(role.unbox_impl());
        } else {
            name = null;
        }
        SemanticsActions semanticsActions = SemanticsActions.INSTANCE;
        // Editability is checked before any role, so an editable field also marked as a Button
        // still becomes EDIT_TEXT.
        if (SemanticsConfigurationKt.getOrNull(semanticsConfiguration, semanticsProperties.getEditableText()) != null || semanticsConfiguration.contains(semanticsActions.getSetText())) {
            return CaptureStage.EDIT_TEXT;
        }
        if (c9.l_2.a(name, "Switch")) {
            return CaptureStage.SWITCH;
        }
        if (c9.l_2.a(name, "RadioButton")) {
            return CaptureStage.RADIO_BUTTON;
        }
        // An OnClick action alone gives BUTTON, so a clickable node that would otherwise count as
        // a seek bar, text or image, e.g. a clickable Image, is reported as BUTTON.
        if (c9.l_2.a(name, "Button") || semanticsConfiguration.contains(semanticsActions.getOnClick())) {
            return CaptureStage.BUTTON;
        }
        if (semanticsConfiguration.contains(semanticsActions.getSetProgress())) {
            return CaptureStage.SEEK_BAR;
        }
        Collection list = (List) SemanticsConfigurationKt.getOrNull(semanticsConfiguration, semanticsProperties.getText());
        // An empty text list falls through like a missing one.
        if (list != null && !list.isEmpty()) {
            return CaptureStage.TEXT;
        }
        if (c9.l_2.a(name, "Image")) {
            return CaptureStage.IMAGE;
        }
        // Also reached by roles not tested above, e.g. Checkbox without a click action.
        return CaptureStage.UNKNOWN;
    }
}
