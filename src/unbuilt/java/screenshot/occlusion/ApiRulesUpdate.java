package screenshot.occlusion;

import c9.m_2;

import java.util.Iterator;
import java.util.List;

import screenshot.occlusion.OcclusionRuleEngine.SourceStore;
import screenshot.occlusion.OcclusionRuleEngine.State;

/**
 * Transform for setRules. It applies the rules in list order to a copy of the api store, so a
 * later rule for the same key replaces an earlier one.
 */
final class ApiRulesUpdate extends m_2 implements b9.l_2 {
    final List rules;

    final OcclusionRuleEngine engine;

    public ApiRulesUpdate(List rules, OcclusionRuleEngine engine) {
        super(1);
        this.rules = rules;
        this.engine = engine;
    }

    public final State apply(State it) {
        c9.l_2.e(it, "it");
        SourceStore api = it.getApi().copy();
        Iterable iterable = rules;
        OcclusionRuleEngine engine = this.engine;
        Iterator iterator = iterable.iterator();
        while(iterator.hasNext()) {
            Rule rule = (Rule)iterator.next();
            OcclusionRuleEngine.applyRule(engine, api, rule);
        }

        return State.copy$default(it, api, null, null, 6, null);
    }

    @Override
    public Object invoke(Object obj) {
        return apply((State) obj);
    }
}
