/*
 * Holds occlusion rules from three stores, api, manual and config, inside one State kept in an
 * AtomicReference, and decides which full-screen and view-level occlusion applies to a screen.
 * Each mutation is a transform that copies the one SourceStore it changes, applies rules or a
 * removal to that copy, and returns a new State. update installs that State by compare-and-set and
 * retries if another writer got there first. Lookups read one State snapshot and try the stores in
 * api, manual, config order. Within a store, screen-specific rules win over defaults, and a fixed
 * priority list picks among the matching types.
 */
package screenshot.occlusion;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class OcclusionRuleEngine implements ScreenOcclusionPolicy {

    /**
     * This is a stateless instance handed to the static Defaults checks that report which priority
     * list contains a type.
     */
    public static final Defaults DEFAULTS = new Defaults(null);

    /**
     * This sets the order in which full-screen types are tried: OVERLAY, then BLUR, then AI_TEXT.
     * It is assigned in the static block at the end of the class. Only these types can be returned
     * by findFullRuleIn, and the list also decides which maps removeRuleFor edits.
     */
    private static final List<OcclusionType> fullPriority;
    public static final List fullPriorityList() {
        return fullPriority;
    }
    /**
     * OCCLUDE_ALL_TEXT_FIELDS is the only type findViewRuleIn can return, and the only type
     * removeRuleFor treats as view-level.
     */
    private static final List viewPriority = CollectionsKt.listOf(OcclusionType.OCCLUDE_ALL_TEXT_FIELDS);
    public static final List viewPriorityList() {
        return viewPriority;
    }
    /**
     * Flags 7 make all three stores fresh and empty. Writers never change a published State in
     * place; they replace the whole reference.
     */
    private final AtomicReference<State> state = new AtomicReference<>(new State((SourceStore) null, (SourceStore) null, (SourceStore) null, 7, (DefaultConstructorMarker) null));

    public static final class Defaults {
        private Defaults() {
        }
        public Defaults(DefaultConstructorMarker marker) {
            this();
        }
        /**
         * A type may be in one list, in both or in neither. removeRuleFor checks each membership
         * on its own, so a type in neither list removes nothing.
         */
        public static final boolean isFullType(OcclusionRuleEngine.Defaults defaults, OcclusionType type) {
            return defaults.containsFullPriority(type);
        }

        public static final boolean isViewType(OcclusionRuleEngine.Defaults defaults, OcclusionType type) {
            return defaults.containsViewPriority(type);
        }


        private final boolean containsFullPriority(OcclusionType v) {
            return OcclusionRuleEngine.fullPriorityList().contains(v);
        }
        private final boolean containsViewPriority(OcclusionType v) {
            return OcclusionRuleEngine.viewPriorityList().contains(v);
        }
    }

    /**
     * Pairs a full-screen kind with the screens it must skip. It is stored in defaultFull under
     * the kind's type, so a store holds at most one per type.
     */
    public static final class DefaultFullRule {
        private final FullOcclusion kind;

        private final Set<ScreenId> excluded;

        public DefaultFullRule(FullOcclusion kind, Set excluded) {
            Intrinsics.checkNotNullParameter(kind, "kind");
            Intrinsics.checkNotNullParameter(excluded, "excluded");
            this.kind = kind;
            this.excluded = excluded;
        }

        public final Set<ScreenId> getExcluded() {
            return this.excluded;
        }

        public final FullOcclusion getKind() {
            return this.kind;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof OcclusionRuleEngine.DefaultFullRule)) {
                return false;
            } else {
                OcclusionRuleEngine.DefaultFullRule that = (OcclusionRuleEngine.DefaultFullRule)other;
                if (!Intrinsics.areEqual(this.kind, that.kind)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.excluded, that.excluded);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.kind.hashCode();
            return result * 31 + this.excluded.hashCode();
        }

        @Override
        public String toString() {
            return "DefaultFullRule(kind=" + this.kind + ", excluded=" + this.excluded + ")";
        }
    }

    /**
     * This is the view-level counterpart of DefaultFullRule, stored in defaultView under the
     * kind's type and filtered by its excluded screens during lookup.
     */
    public static final class DefaultViewRule {
        private final ViewOcclusion kind;
        private final Set excluded;

        public DefaultViewRule(ViewOcclusion kind, Set excluded) {
            Intrinsics.checkNotNullParameter(kind, "kind");
            Intrinsics.checkNotNullParameter(excluded, "excluded");
            this.kind = kind;
            this.excluded = excluded;
        }

        public final Set getExcluded() {
            return this.excluded;
        }

        public final ViewOcclusion getKind() {
            return this.kind;
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof OcclusionRuleEngine.DefaultViewRule)) {
                return false;
            } else {
                OcclusionRuleEngine.DefaultViewRule that = (OcclusionRuleEngine.DefaultViewRule)other;
                if (!Intrinsics.areEqual(this.kind, that.kind)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.excluded, that.excluded);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.kind.hashCode();
            return result * 31 + this.excluded.hashCode();
        }

        @Override
        public String toString() {
            return "DefaultViewRule(kind=" + this.kind + ", excluded=" + this.excluded + ")";
        }
    }

    /**
     * Screen maps go from ScreenId to an EnumMap from OcclusionType to a kind. Default maps go
     * from OcclusionType to a Default*Rule. All four maps are mutable, so a store should only be
     * written while it is a private copy inside a transform.
     */
    public static final class SourceStore {
        private final Map screenFull;
        private final EnumMap defaultFull;
        private final Map screenView;
        private final EnumMap defaultView;

        public final Map getScreenFull() {
            return this.screenFull;
        }
        public final EnumMap getDefaultFull() {
            return this.defaultFull;
        }
        public final Map getScreenView() {
            return this.screenView;
        }
        public final EnumMap getDefaultView() {
            return this.defaultView;
        }
        public SourceStore(Map screenFull, EnumMap defaultFull, Map screenView, EnumMap defaultView) {
            Intrinsics.checkNotNullParameter(screenFull, "screenFull");
            Intrinsics.checkNotNullParameter(defaultFull, "defaultFull");
            Intrinsics.checkNotNullParameter(screenView, "screenView");
            Intrinsics.checkNotNullParameter(defaultView, "defaultView");
            this.screenFull = screenFull;
            this.defaultFull = defaultFull;
            this.screenView = screenView;
            this.defaultView = defaultView;
        }

        /**
         * Flag bits are 1 for screenFull, 2 for defaultFull, 4 for screenView and 8 for
         * defaultView. A set bit swaps the argument for a new empty map, so 15 gives a fully empty
         * store.
         */
        public SourceStore(Map map, EnumMap enumMap, Map map2, EnumMap enumMap2, int flags, DefaultConstructorMarker defaultConstructorMarker) {
            this((flags & 1) != 0 ? new HashMap() : map,
                    (flags & 2) != 0 ? new EnumMap(OcclusionType.class) : enumMap,
                    (flags & 4) != 0 ? new HashMap() : map2,
                    (flags & 8) != 0 ? new EnumMap(OcclusionType.class) : enumMap2);
        }

        // Deep copy: the per-screen enum maps are copied too.
        public final SourceStore copy() {
            // Each per-screen EnumMap is rebuilt so that edits to the copy cannot reach the
            // published State. The kinds and Default*Rule objects inside are the same instances as
            // in the original.
            Map screenFull = this.screenFull;

            Map fullCopy = new LinkedHashMap(MapsKt.mapCapacity(screenFull.size()));
            Iterator iterator = screenFull.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                fullCopy.put(entry.getKey(), new EnumMap((EnumMap) entry.getValue()));
            }
            // The LinkedHashMap is only a staging map; the resulting screen maps are plain
            // HashMaps, like those the flag constructor creates.
            Map newScreenFull = new HashMap(fullCopy);
            EnumMap newDefaultFull = new EnumMap(this.defaultFull);
            Map screenView = this.screenView;
            Map viewCopy = new LinkedHashMap(MapsKt.mapCapacity(screenView.size()));
            iterator = screenView.entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                viewCopy.put(entry.getKey(), new EnumMap((EnumMap) entry.getValue()));
            }
            Map newScreenView = new HashMap(viewCopy);
            return new OcclusionRuleEngine.SourceStore(newScreenFull, newDefaultFull, newScreenView, new EnumMap(this.defaultView));
        }

        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof OcclusionRuleEngine.SourceStore)) {
                return false;
            } else {
                OcclusionRuleEngine.SourceStore that = (OcclusionRuleEngine.SourceStore)other;
                if (!Intrinsics.areEqual(this.screenFull, that.screenFull)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.defaultFull, that.defaultFull)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.screenView, that.screenView)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.defaultView, that.defaultView);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.screenFull.hashCode();
            result = result * 31 + this.defaultFull.hashCode();
            result = result * 31 + this.screenView.hashCode();
            return result * 31 + this.defaultView.hashCode();
        }

        @Override
        public String toString() {
            return "SourceStore(screenFull=" + this.screenFull + ", defaultFull=" + this.defaultFull + ", screenView=" + this.screenView + ", defaultView=" + this.defaultView + ")";
        }
    }

    /**
     * Holds one SourceStore per source. Which store a rule lands in depends on the engine method
     * that added it, not on any field of the rule.
     */
    public static final class State {
        private final SourceStore api;
        private final SourceStore manual;
        private final SourceStore config;

        /**
         * Mask bits are 1 for api, 2 for manual and 4 for config. A set bit keeps the state's
         * current store and ignores the argument. For example, mask 5 keeps api and config and
         * takes the new manual store, mask 6 replaces only api, and mask 3 replaces only config.
         */
        public static State copy$default(State state, SourceStore api, SourceStore manual, SourceStore config, int mask, Object unused) {
            if ((mask & 1) != 0) {
                api = state.api;
            }

            if ((mask & 2) != 0) {
                manual = state.manual;
            }

            if ((mask & 4) != 0) {
                config = state.config;
            }

            return state.copy(api, manual, config);
        }
        public final State copy(SourceStore api, SourceStore manual, SourceStore config) {
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(manual, "manual");
            Intrinsics.checkNotNullParameter(config, "config");
            return new State(api, manual, config);
        }
        public final SourceStore getApi() {
            return this.api;
        }
        public final SourceStore getManual() {
            return this.manual;
        }
        public final SourceStore getConfig() {
            return this.config;
        }
        public State(SourceStore api, SourceStore manual, SourceStore config) {
            Intrinsics.checkNotNullParameter(api, "api");
            Intrinsics.checkNotNullParameter(manual, "manual");
            Intrinsics.checkNotNullParameter(config, "config");
            this.api = api;
            this.manual = manual;
            this.config = config;
        }


        /**
         * Each set bit in flags creates a new empty store in that position, so flags 7 gives a
         * State with every store empty.
         */
        public State(SourceStore api, SourceStore manual, SourceStore config, int flags, DefaultConstructorMarker defaultConstructorMarker) {
            this((flags & 1) != 0 ? new SourceStore((Map)null, (EnumMap)null, (Map)null, (EnumMap)null, 15, (DefaultConstructorMarker)null) : api,
                    (flags & 2) != 0 ? new SourceStore((Map)null, (EnumMap)null, (Map)null, (EnumMap)null, 15, (DefaultConstructorMarker)null) : manual,
                    (flags & 4) != 0 ? new SourceStore((Map)null, (EnumMap)null, (Map)null, (EnumMap)null, 15, (DefaultConstructorMarker)null) : config);
        }
        @Override
        public boolean equals(Object other) {
            if (this == other) {
                return true;
            } else if (!(other instanceof OcclusionRuleEngine.State)) {
                return false;
            } else {
                OcclusionRuleEngine.State that = (OcclusionRuleEngine.State)other;
                if (!Intrinsics.areEqual(this.api, that.api)) {
                    return false;
                } else if (!Intrinsics.areEqual(this.manual, that.manual)) {
                    return false;
                } else {
                    return Intrinsics.areEqual(this.config, that.config);
                }
            }
        }

        @Override
        public int hashCode() {
            int result = this.api.hashCode();
            result = result * 31 + this.manual.hashCode();
            return result * 31 + this.config.hashCode();
        }

        @Override
        public String toString() {
            return "State(api=" + this.api + ", manual=" + this.manual + ", config=" + this.config + ")";
        }
    }


    // Applies the transform atomically, retrying until no concurrent update intervened.
    private final void update(Function1 transform) {
        while(true) {
            // Each pass re-reads the latest State, so a retry applies the transform to whatever
            // another writer installed in between.
            OcclusionRuleEngine.State current = (OcclusionRuleEngine.State)this.state.get();
            Intrinsics.checkNotNull(current);
            OcclusionRuleEngine.State updated = (OcclusionRuleEngine.State)transform.invoke(current);
            // compareAndSet compares references, not State.equals. A concurrent writer that
            // installs an equal but distinct State still forces another pass.
            if (this.state.compareAndSet(current, updated)) {
                break;
            }
        }
    }
    @Override
    public void clear() {
        // Mask 6 in ResetState means only the api store is emptied; manual and config rules stay
        // in place.
        this.update(ResetState.INSTANCE);
    }
    /**
     * Rules that are neither ScreenRule nor DefaultRule leave the store unchanged.
     */
    private final void putRule(OcclusionRuleEngine.SourceStore store, Rule rule) {
        if (rule instanceof ScreenRule) {
            this.addScreenRule(store, (ScreenRule)rule);
            return;
        }
        if (rule instanceof DefaultRule) {
            this.addDefaultRule(store, (DefaultRule)rule);
        }
    }
    /**
     * Static bridge that lets the transform classes reach the private putRule on a given engine.
     */
    public static final void applyRule(OcclusionRuleEngine engine, OcclusionRuleEngine.SourceStore store, Rule rule) {
        engine.putRule(store, rule);
    }

    @Override
    public void addRules(List rules) {
        Intrinsics.checkNotNullParameter(rules, "rules");
        // Applies the rules on top of a copy of the existing config store, so they add entries or
        // overwrite same-type entries.
        update(new ConfigRulesUpdate(rules, this));
    }

    @Override
    public void setRules(List rules) {
        Intrinsics.checkNotNullParameter(rules, "rules");
        // The rules are merged into a copy of the current api store. Entries for types and screens
        // the list does not mention stay in place; only clear empties the api store.
        this.update(new ApiRulesUpdate(rules, this));
    }

    @Override
    public void addRule(ScreenRule rule) {
        Intrinsics.checkNotNullParameter(rule, "rule");
        // Captures rule and writes it into a copy of the manual store; mask 5 keeps api and
        // config.
        final class AddRuleUpdate extends Lambda implements Function1 {
            public AddRuleUpdate() {
                super(1);
            }

            public final State apply(State it) {
                Intrinsics.checkNotNullParameter(it, "it");
                SourceStore manual = it.getManual().copy();
                OcclusionRuleEngine.applyRule(OcclusionRuleEngine.this, manual, rule);
                return State.copy$default(it, null, manual, null, 5, null);
            }

            @Override
            public Object invoke(Object obj) {
                return apply((State) obj);
            }
        }

        this.update(new AddRuleUpdate());
    }



    /**
     * A later default of the same type replaces the earlier one, including its excluded set. Kinds
     * that are neither FullOcclusion nor ViewOcclusion are ignored.
     */
    private final void addDefaultRule(OcclusionRuleEngine.SourceStore store, DefaultRule rule) {
        OcclusionKind kind = rule.getKind();
        if (kind instanceof FullOcclusion) {
            store.getDefaultFull().put(kind.getType(), new OcclusionRuleEngine.DefaultFullRule((FullOcclusion)kind, rule.getExcluded()));
        } else if (kind instanceof ViewOcclusion) {
            store.getDefaultView().put(kind.getType(), new OcclusionRuleEngine.DefaultViewRule((ViewOcclusion)kind, rule.getExcluded()));
        }
    }
    /**
     * Creates the screen's EnumMap on its first rule. Each screen holds one kind per type, so a
     * later kind of the same type replaces the earlier one.
     */
    private final void addScreenRule(OcclusionRuleEngine.SourceStore store, ScreenRule rule) {
        OcclusionKind kind = rule.getKind();
        Map rulesByScreen;
        if (kind instanceof FullOcclusion) {
            rulesByScreen = store.getScreenFull();
            ScreenId screen = rule.getScreen();
            Object rules = rulesByScreen.get(screen);
            if (rules == null) {
                rules = new EnumMap(OcclusionType.class);
                rulesByScreen.put(screen, rules);
            }

            ((EnumMap)rules).put(kind.getType(), kind);
        } else if (kind instanceof ViewOcclusion) {
            rulesByScreen = store.getScreenView();
            ScreenId screen = rule.getScreen();
            Object rules = rulesByScreen.get(screen);
            if (rules == null) {
                rules = new EnumMap(OcclusionType.class);
                rulesByScreen.put(screen, rules);
            }

            ((EnumMap)rules).put(kind.getType(), kind);
        }
    }
    /**
     * The type's priority-list membership decides which maps are edited: full-screen types touch
     * the full maps, and OCCLUDE_ALL_TEXT_FIELDS touches the view maps. A null screen removes the
     * default entry instead of a screen entry.
     */
    private final void removeRuleFor(OcclusionRuleEngine.SourceStore store, OcclusionType type, ScreenId screen) {
        if (screen == null) {
            if (Defaults.isFullType(DEFAULTS, type)) {
                store.getDefaultFull().remove(type);
            }

            if (Defaults.isViewType(DEFAULTS, type)) {
                store.getDefaultView().remove(type);
            }

        } else {
            if (Defaults.isFullType(DEFAULTS, type)) {
                EnumMap fullRules = (EnumMap)store.getScreenFull().get(screen);
                if (fullRules != null) {
                    fullRules.remove(type);
                }

                // Dropping the emptied map means a store with no rules left for the screen
                // compares equal to one that never had any.
                Map remaining = (Map)store.getScreenFull().get(screen);
                if (remaining != null && remaining.isEmpty()) {
                    store.getScreenFull().remove(screen);
                }
            }

            if (Defaults.isViewType(DEFAULTS, type)) {
                EnumMap viewRules = (EnumMap)store.getScreenView().get(screen);
                if (viewRules != null) {
                    viewRules.remove(type);
                }

                Map remaining = (Map)store.getScreenView().get(screen);
                if (remaining != null && remaining.isEmpty()) {
                    store.getScreenView().remove(screen);
                }

            }
        }
    }
    /**
     * Static bridge to the private removeRuleFor, used by RemoveRuleUpdate.
     */
    public static final void applyRemoval(OcclusionRuleEngine engine, OcclusionRuleEngine.SourceStore store, OcclusionType type, ScreenId screen) {
        engine.removeRuleFor(store, type, screen);
    }
    @Override
    public void removeRule(OcclusionType type, ScreenId screen) {
        Intrinsics.checkNotNullParameter(type, "type");
        // screen cannot be null here, so this method only removes screen-specific entries from the
        // manual store. Defaults and the api and config stores are left alone.
        Intrinsics.checkNotNullParameter(screen, "screen");
        final class RemoveRuleUpdate extends Lambda implements Function1 {
            public RemoveRuleUpdate() {
                super(1);
            }

            public final State apply(State it) {
                Intrinsics.checkNotNullParameter(it, "it");
                SourceStore manual = it.getManual().copy();
                OcclusionRuleEngine.applyRemoval(OcclusionRuleEngine.this, manual, type, screen);
                // Mask 5 keeps api and config and swaps in the edited manual store.
                return State.copy$default(it, null, manual, null, 5, null);
            }

            @Override
            public Object invoke(Object obj) {
                return apply((State) obj);
            }
        }

        this.update(new RemoveRuleUpdate());
    }

    // Screen-specific rules win; otherwise defaults that do not exclude the screen apply.
    private final FullOcclusion findFullRuleIn(OcclusionRuleEngine.SourceStore store, ScreenId screen) {
        // Any non-empty screen map hides every default in this store for that screen, even
        // defaults of types the screen map lacks. Example: with a screen map holding {BLUR} and an
        // OVERLAY default that does not exclude the screen, the result is BLUR. With no screen
        // map, the result would be OVERLAY.
        EnumMap matches = new EnumMap(OcclusionType.class);
        Map screenRules = (Map)store.getScreenFull().get(screen);
        if (screenRules != null && !screenRules.isEmpty()) {
            matches.putAll(screenRules);
        } else {
            Iterator iterator = store.getDefaultFull().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                OcclusionType type = (OcclusionType)entry.getKey();
                OcclusionRuleEngine.DefaultFullRule rule = (OcclusionRuleEngine.DefaultFullRule)entry.getValue();
                if (!rule.getExcluded().contains(screen)) {
                    matches.put(type, rule.getKind());
                }
            }
        }

        // The first listed type that has a match wins; for example, matches {AI_TEXT, BLUR} yield
        // BLUR. If no listed type matches, the result is null.
        Iterator priority = fullPriority.iterator();

        while(priority.hasNext()) {
            OcclusionType type = (OcclusionType)priority.next();
            Object match = matches.get(type);
            if (match != null) {
                return (FullOcclusion)match;
            }
        }

        return null;
    }
    // Sources are consulted in order: api, manual, config.
    private final FullOcclusion findFullRule(OcclusionRuleEngine.State state, ScreenId screen) {
        // The first store that yields a non-null result wins outright. An api default of OVERLAY
        // therefore beats a manual screen-specific BLUR for the same screen.
        Iterator stores = ((List) CollectionsKt.listOf(new SourceStore[]{state.getApi(), state.getManual(), state.getConfig()})).iterator();

        while(stores.hasNext()) {
            FullOcclusion found = this.findFullRuleIn((OcclusionRuleEngine.SourceStore)stores.next(), screen);
            if (found != null) {
                return found;
            }
        }

        return null;
    }
    /**
     * Uses the same rule as findFullRuleIn (a non-empty screen map hides the defaults), but
     * resolves against viewPriority, so only OCCLUDE_ALL_TEXT_FIELDS can come back.
     */
    private final ViewOcclusion findViewRuleIn(OcclusionRuleEngine.SourceStore store, ScreenId screen) {
        EnumMap matches = new EnumMap(OcclusionType.class);
        Map screenRules = (Map)store.getScreenView().get(screen);
        if (screenRules != null && !screenRules.isEmpty()) {
            matches.putAll(screenRules);
        } else {
            Iterator iterator = store.getDefaultView().entrySet().iterator();

            while(iterator.hasNext()) {
                Map.Entry entry = (Map.Entry)iterator.next();
                OcclusionType type = (OcclusionType)entry.getKey();
                OcclusionRuleEngine.DefaultViewRule rule = (OcclusionRuleEngine.DefaultViewRule)entry.getValue();
                if (!rule.getExcluded().contains(screen)) {
                    matches.put(type, rule.getKind());
                }
            }
        }

        Iterator priority = viewPriority.iterator();

        while(priority.hasNext()) {
            OcclusionType type = (OcclusionType)priority.next();
            Object match = matches.get(type);
            if (match != null) {
                return (ViewOcclusion)match;
            }
        }

        return null;
    }

    /**
     * Runs independently of findFullRule, so the full and view parts of a decision may come from
     * different stores.
     */
    private final ViewOcclusion findViewRule(OcclusionRuleEngine.State state, ScreenId screen) {
        Iterator stores = ((List) CollectionsKt.listOf(new SourceStore[]{state.getApi(), state.getManual(), state.getConfig()})).iterator();

        while(stores.hasNext()) {
            ViewOcclusion found = this.findViewRuleIn((OcclusionRuleEngine.SourceStore)stores.next(), screen);
            if (found != null) {
                return found;
            }
        }

        return null;
    }
    @Override
    public OcclusionDecision getDecision(ScreenId screen) {
        Intrinsics.checkNotNullParameter(screen, "screen");
        // Reading the reference once gives both lookups the same snapshot, even if an update runs
        // at the same time.
        OcclusionRuleEngine.State current = (OcclusionRuleEngine.State)this.state.get();
        Intrinsics.checkNotNull(current);

        // Either part of the decision is null when none of the three stores yields a match.
        return new OcclusionDecision(this.findFullRule(current, screen), this.findViewRule(current, screen));
    }

    @Override
    public ViewOcclusion viewOcclusionFor(ScreenId screen) {
        return ScreenOcclusionPolicy.Helpers.viewLevelOf(this, screen);
    }

    @Override
    public FullOcclusion fullOcclusionFor(ScreenId screen) {
        return ScreenOcclusionPolicy.Helpers.fullScreenOf(this, screen);
    }

    @Override
    public boolean isOccluded(ScreenId screen) {
        return ScreenOcclusionPolicy.Helpers.isOccluded(this, screen);
    }

    static

    {
        // Runs after the field initializers above, so fullPriority is set before any instance can
        // look it up.
        OcclusionType[] types = new OcclusionType[]{OcclusionType.OVERLAY, OcclusionType.BLUR, OcclusionType.AI_TEXT};
        fullPriority = (List) CollectionsKt.listOf(types);
    }

}
