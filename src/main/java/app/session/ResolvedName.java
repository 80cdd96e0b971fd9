package app.session;

/**
 * A screen name together with whether it was set manually and whether it came from a fragment.
 */
public final class ResolvedName {
    public final String name;
    public final boolean isManual;
    public final boolean isFragment;

    public ResolvedName(String name, boolean isManual, boolean isFragment) {
        this.name = name;
        this.isManual = isManual;
        this.isFragment = isFragment;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ResolvedName)) {
            return false;
        }
        ResolvedName other = (ResolvedName) o;
        if (!kotlin.jvm.internal.Intrinsics.areEqual(name, other.name)) {
            return false;
        }
        if (isManual != other.isManual) {
            return false;
        }
        return isFragment == other.isFragment;
    }

    /**
     * A null name throws NullPointerException here. Fields are folded in the same order equals
     * compares them.
     */
    @Override
    public final int hashCode() {
        int result = name.hashCode() * 31;
        int withManual = HashHelper.combineHash(isManual, result, 31);
        return Boolean.hashCode(isFragment) + withManual;
    }

    @Override
    public final String toString() {
        return "ResolvedName(name=" + name + ", isManual=" + isManual + ", isFragment=" + isFragment + ")";
    }
}
