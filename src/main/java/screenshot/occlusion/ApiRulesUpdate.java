/*
 * Builds the State transform behind setRules. It copies the current api store, applies each rule
 * to that copy in list order through the engine's putRule bridge, and returns a new State that
 * holds the new api store. The manual and config stores are passed through unchanged.
 */
package screenshot.occlusion;

import java.util.Iterator;
import java.util.List;

import screenshot.occlusion.OcclusionRuleEngine.SourceStore;
import screenshot.occlusion.OcclusionRuleEngine.State;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ApiRulesUpdate extends Lambda implements Function1 {
    final List rules;

    final OcclusionRuleEngine engine;

    public ApiRulesUpdate(List rules, OcclusionRuleEngine engine) {
        super(1);
        this.rules = rules;
        this.engine = engine;
    }

    public final State apply(State it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // This works on a copy because update may call the transform more than once, and the State
        // it receives must stay unchanged for other readers.
        SourceStore api = it.getApi().copy();
        Iterable iterable = rules;
        OcclusionRuleEngine engine = this.engine;
        Iterator iterator = iterable.iterator();
        while(iterator.hasNext()) {
            Rule rule = (Rule)iterator.next();
            // Rules are layered onto the existing api contents. A later rule with the same type
            // for the same screen, or a later default of the same type, replaces the earlier
            // entry.
            OcclusionRuleEngine.applyRule(engine, api, rule);
        }

        // Mask 6 keeps manual and config from the current state, so only the api argument is used.
        return State.copy$default(it, api, null, null, 6, null);
    }

    @Override
    public Object invoke(Object obj) {
        return apply((State) obj);
    }
}
