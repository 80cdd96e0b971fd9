/*
 * Stand-in for an internal of the marketing SDK (not served by any registry; see Insider), under
 * the name the SDK's components call it by. The callback of an asynchronous send: a() when
 * the send is over; b, c and e report its stages.
 */
package com.pelteno.insider;

public interface p1_2 {
    void a();

    void b();

    void c();

    void e();
}
