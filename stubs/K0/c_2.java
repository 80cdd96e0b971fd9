/*
 * Stand-in for the observability SDK that MainActivity sets up (no served package carries these
 * names). The site the configuration names.
 */
package K0;

public enum c_2 {
    EU1
}
