/*
 * Maps a short operator word to a ComparisonOperator, ignoring case, and returns null for any word
 * it does not know.
 */
package app.session;

import java.util.Locale;
import kotlin.jvm.internal.Intrinsics;

public final class ComparisonOperators {
    public static ComparisonOperator parseOperator(String op) {
        Intrinsics.checkNotNullParameter(op, "op");
        // Lowering with Locale.ROOT keeps matching independent of the device locale, so "IsNot"
        // becomes "isnot" and matches. For example "GtEq" gives GTEQ, while "ge" falls through to
        // null.
        String lowercase = op.toLowerCase(Locale.ROOT);
        Intrinsics.checkNotNullExpressionValue(lowercase, "toLowerCase(...)");
        switch (lowercase) {
            case "eq":
            case "is":
                return ComparisonOperator.EQUALS;
            case "isnot":
            case "neq":
                return ComparisonOperator.NOT_EQUALS;
            case "gt":
                return ComparisonOperator.GT;
            case "gteq":
                return ComparisonOperator.GTEQ;
            case "lt":
                return ComparisonOperator.LT;
            case "lteq":
                return ComparisonOperator.LTEQ;
            // The exact text "gt&lt" is the only spelling that maps to BETWEEN.
            case "gt&lt":
                return ComparisonOperator.BETWEEN;
            default:
                return null;
        }
    }
}
