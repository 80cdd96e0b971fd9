/*
 * Implements p1_2 for one job: a() finishes that job through the service's c, and b(), c() and e()
 * do nothing.
 */
package com.pelteno.insider;

import android.app.job.JobParameters;

class SessionPayloadJobService$a implements p1_2 {
    final SessionPayloadJobService this$0;
    final JobParameters val$a;

    SessionPayloadJobService$a(SessionPayloadJobService service, JobParameters parameters) {
        this.this$0 = service;
        this.val$a = parameters;
    }

    @Override
    public void a() {
        this$0.c(val$a);
    }

    @Override
    public void b() {

    }

    @Override
    public void c() {

    }

    @Override
    public void e() {

    }
}
