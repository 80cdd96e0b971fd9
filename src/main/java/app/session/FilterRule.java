/*
 * Base for filter rules: the set of operators a rule handles plus an integer precedence.
 */
package app.session;

import java.util.Set;

public abstract class FilterRule {
    public final int precedence;
    public final Set operators;

    public FilterRule(Set operators, int precedence) {
        this.operators = operators;
        this.precedence = precedence;
    }
}
