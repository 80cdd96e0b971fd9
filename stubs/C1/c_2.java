/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). Configuration of the trace feature.
 */
package C1;

public final class c_2 {
    c_2() {
    }

    public static final class a_2 {
        public c_2 a() {
            return new c_2();
        }
    }
}
