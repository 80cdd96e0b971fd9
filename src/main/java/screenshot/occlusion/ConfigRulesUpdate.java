/*
 * Builds the State transform behind addRules. It copies the current config store, applies each
 * rule to that copy in list order through the engine's putRule bridge, and returns a new State
 * whose config store is the modified copy. The api and manual stores are kept as they are.
 */
package screenshot.occlusion;

import java.util.Iterator;
import java.util.List;

import screenshot.occlusion.OcclusionRuleEngine.SourceStore;
import screenshot.occlusion.OcclusionRuleEngine.State;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ConfigRulesUpdate extends Lambda implements Function1 {
    final List rules;

    final OcclusionRuleEngine engine;

    public ConfigRulesUpdate(List rules, OcclusionRuleEngine engine) {
        super(1);
        this.rules = rules;
        this.engine = engine;
    }
    public final State apply(State it) {
        Intrinsics.checkNotNullParameter(it, "it");
        // A fresh copy is needed because update may rerun the transform on retry, and the stores
        // of the State it was given must not change.
        SourceStore config = it.getConfig().copy();
        Iterable iterable = rules;
        OcclusionRuleEngine engine = this.engine;
        Iterator iterator = iterable.iterator();
        Rule rule;
        while(iterator.hasNext()) {
            rule = (Rule)iterator.next();
            OcclusionRuleEngine.applyRule(engine, config, rule);
        }
        Unit unit = Unit.INSTANCE;
        // Mask 3 keeps api and manual from the current state and takes the new config store.
        return State.copy$default(it, (SourceStore)null, (SourceStore)null, config, 3, (Object)null);
    }
    @Override
    public Object invoke(Object obj) {
        return this.apply((State)obj);
    }
}
