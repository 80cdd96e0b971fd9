/*
 * Immutable rule not tied to one screen: an occlusion kind, the source it came from, and a set of
 * excluded screens, which OcclusionMapper fills when mentioned screens are to be excluded.
 */
package screenshot.occlusion;

import java.util.Set;

import kotlin.collections.SetsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class DefaultRule implements Rule
{
	private final RuleSource source;
	private final OcclusionKind kind;
	private final Set excluded;

	public DefaultRule(RuleSource source, OcclusionKind kind, Set<ScreenId> excluded) {
		// All three parts must be non-null; a null fails here rather than later in hashCode or
		// toString.
		Intrinsics.checkNotNullParameter(source, "source");
		Intrinsics.checkNotNullParameter(kind, "kind");
		Intrinsics.checkNotNullParameter(excluded, "excluded");
		this.source = source;
		this.kind = kind;
		this.excluded = excluded;
	}

	public DefaultRule(
		RuleSource source,
		OcclusionKind kind,
		Set<ScreenId> excluded,
		int mask,
		DefaultConstructorMarker marker
	) {
		// Bit 4 of mask replaces the given excluded set with an empty set; OcclusionMapper passes
		// null with mask 4 to get a rule that excludes nothing.
		this(source, kind, (mask & 4) != 0 ? SetsKt.emptySet() : excluded);
	}

	public final Set getExcluded() {
		return this.excluded;
	}

	public OcclusionKind getKind() {
		return this.kind;
	}

	public boolean equals(final Object any) {
		if (this == any) return true;
		if (!(any instanceof DefaultRule)) return false;
		DefaultRule specific = (DefaultRule) any;
		// Sources compare by reference, while kind and excluded compare by equals, so sets holding
		// the same screens in any order match.
		if (this.source != specific.source) return false;
		if (!Intrinsics.areEqual(this.kind, specific.kind)) return false;
		if (!Intrinsics.areEqual(this.excluded, specific.excluded)) return false;
		return true;
	}

	public int hashCode() {
		int prime = this.source.hashCode();
		prime = 31 * prime + this.kind.hashCode();
		return 31 * prime + this.excluded.hashCode();
	}

	public String toString() {
		java.lang.StringBuilder sb = new java.lang.StringBuilder();
		sb.append("DefaultRule").append("(source=").append(this.source);
		sb.append(", kind=").append(this.kind).append(", excluded=");
		sb.append(this.excluded).append(')');
		return sb.toString();
	}


}
