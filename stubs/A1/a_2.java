/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). Tracking consent given to K0.b_2.d.
 */
package A1;

public enum a_2 {
    GRANTED
}
