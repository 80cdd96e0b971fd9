/*
 * Immutable pair of ints with value equality by exact class.
 */
package app.session;

public final class IntPair {
    public final int first;
    public final int second;

    public IntPair(int i, int i2) {
        this.first = i;
        this.second = i2;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        IntPair intPair = (IntPair) obj;
        return this.second == intPair.second && this.first == intPair.first;
    }

    @Override
    public final int hashCode() {
        // Example: first 2, second 3 gives (3 + 31) * 31 + 2 = 1056.
        return ((this.second + 31) * 31) + this.first;
    }
}
