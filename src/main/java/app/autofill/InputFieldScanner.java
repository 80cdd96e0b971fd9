package app.autofill;

import android.os.Build;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.text.StringsKt;

/**
 * Walks a view tree depth first and collects at most 100 EditTexts, keeping the order they are
 * found in.
 */
public final class InputFieldScanner implements SensitiveViewFinder {
    public static final Companion Companion = new Companion(null);

    private final boolean hasAutofillSensitiveHint(EditText editText) {
        String[] autofillHints;
        // getAutofillHints exists only from API 26. Below that, or with no hints, a field never
        // counts as sensitive here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || (autofillHints = editText.getAutofillHints()) == null) {
            return false;
        }
        for (String hintText : autofillHints) {
            Locale ROOT = Locale.ROOT;
            // Locale.ROOT keeps the lowercasing the same whatever the device language. Credit-card
            // hints are compared case-sensitively; only the otp test uses the lowercased text.
            String lowerCase = hintText.toLowerCase(ROOT);
            if (hintText.equals("creditCardExpirationMonth") || hintText.equals("creditCardSecurityCode") || hintText.equals("creditCardNumber") || hintText.equals("creditCardExpirationDate") || hintText.equals("creditCardExpirationYear") || StringsKt.contains(lowerCase, "otp", false)) {
                return true;
            }
        }
        return false;
    }

    private final boolean isPasswordField(EditText editText) {
        if (editText.getTransformationMethod() instanceof PasswordTransformationMethod) {
            return true;
        }
        int inputType = editText.getInputType();
        // 4080 (0xFF0) and 15 are the variation and class masks. For example, inputType 129 gives
        // class 1 and variation 128, a text password.
        int variation = inputType & 4080;
        int clazz = inputType & 15;
        // 128, 144 and 224 are the text, visible and web password variations. Class 2 with
        // variation 16 is a numeric password.
        if (clazz == 1 && (variation == 128 || variation == 144 || variation == 224)) {
            return true;
        }
        return clazz == 2 && variation == 16;
    }

    private final boolean shouldScan(EditText editText, boolean scanAll) {
        return scanAll || isPasswordField(editText) || hasAutofillSensitiveHint(editText);
    }

    // Returns true once 100 fields have been collected, which stops the walk.
    private final boolean collectSensitiveFields(
            ViewGroup container,
            boolean scanAll,
            Set<View> results
    ) {
        // Checked on entry too, so a set that is already full stops the walk before any children
        // are visited.
        if (results.size() >= 100) {
            return true;
        }
        int childCount = container.getChildCount();
        for (int index = 0; index < childCount; index++) {
            View child = container.getChildAt(index);
            if (child instanceof ViewGroup) {
                // Once a subtree fills the set, its remaining siblings are skipped as well.
                if (collectSensitiveFields((ViewGroup) child, scanAll, results)) {
                    return true;
                }
            } else if (child instanceof EditText && shouldScan((EditText) child, scanAll)) {
                results.add(child);
                if (results.size() >= 100) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public Set<View> findSensitiveViews(ViewGroup root, String screenTitle, boolean sensitiveOnly, boolean forceScan) {
        boolean truncated;
        long startTime = System.currentTimeMillis();
        // LinkedHashSet keeps the order the fields were found in and ignores a view that is added
        // twice.
        Set<View> results = new LinkedHashSet<View>();
        // forceScan makes every EditText count, not only the sensitive ones.
        truncated = collectSensitiveFields(root, forceScan, results);

        long elapsed = System.currentTimeMillis() - startTime;
        // Timing is recorded whether or not the 100-field limit was hit.
        ScanStats.INSTANCE.recordTiming(elapsed, results.size());

        if (truncated) {
            ScanStats.INSTANCE.recordLimit(results.size(), 100);
        }
        return results;
    }

    public static final class Companion {
        private Companion() {}

        public /* synthetic */ Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
