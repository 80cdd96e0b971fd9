/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. Its core: reports an error, and tells whether
 * the SDK is stopped (the user refused consent). It hands on to Insider.Instance, which stands for
 * the same thing under its public name.
 */
package com.pelteno.insider;

public final class U_2 {
    public static final U_2 g = new U_2();

    private U_2() {
    }

    /** Reports an error. */
    public void D(Exception e) {
        Insider.Instance.putException(e);
    }

    /** Whether the SDK is stopped. */
    public boolean v() {
        return Insider.Instance.isStopped();
    }
}
