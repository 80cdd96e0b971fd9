/*
 * Builds, once at class load, a table that turns each ComparisonOperator ordinal into a dense case
 * number used by switch statements.
 */
package app.session;

public abstract class ComparisonOperatorMapping {
    // Switch case index for each operator ordinal
    public static final int[] $SwitchMap$app$session$ComparisonOperator;

    static {
        // Sized from values() so every ordinal has a slot; a slot that is never assigned stays 0,
        // which matches no case number.
        int[] ordinals = new int[ComparisonOperator.values().length];
        try {
            // Ordinal 6 maps to case 1, and ordinals 0 to 5 map to cases 2 to 7; each store sits
            // in its own try, so a NoSuchFieldError leaves only that one slot at 0.
            ordinals[6] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[0] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[1] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[2] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[3] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[4] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            ComparisonOperators companion = ComparisonOperator.companion;
            ordinals[5] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$app$session$ComparisonOperator = ordinals;
    }
}
