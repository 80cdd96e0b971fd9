/*
 * Immutable pair of a JSONArray of threads and a top-of-stack string. Both fields are required to
 * be non-null, and equality is by value over both.
 */
package app.session;

import org.json.JSONArray;

public final class ParsedThreads {
    public final JSONArray threads;
    public final String topOfStack;

    public ParsedThreads(JSONArray threads, String topOfStack) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(threads, "threads");
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(topOfStack, "topOfStack");
        this.threads = threads;
        this.topOfStack = topOfStack;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ParsedThreads)) {
            return false;
        }
        ParsedThreads parsedThreads = (ParsedThreads) obj;
        // threads is compared with JSONArray's own equals, so equality and hashCode follow
        // whatever that class defines.
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.threads, parsedThreads.threads)) {
            return false;
        }
        if (!kotlin.jvm.internal.Intrinsics.areEqual(this.topOfStack, parsedThreads.topOfStack)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Computes 31 times the threads hash plus the topOfStack hash, covering the same two
        // fields that equals compares.
        return this.topOfStack.hashCode() + (this.threads.hashCode() * 31);
    }

    @Override
    public final String toString() {
        // The output is labelled JsonParsedThread, not ParsedThreads.
        return StringAppendUtils.append(new StringBuilder("JsonParsedThread(threads=").append(this.threads).append(", topOfStack="), this.topOfStack, ')');
    }
}
