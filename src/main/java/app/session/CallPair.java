/*
 * Pairs an OkHttp request with either its response or the throwable that ended the call, plus a
 * handler and a status code. The response constructor takes the request and code from the
 * response, while the error constructor has no response at all.
 */
package app.session;

import okhttp3.Request;
import okhttp3.Response;

public final class CallPair {
    public final Request request;
    public final Response response;
    public final Throwable error;
    public final TimeRange2 handler;
    public final int code;

    public CallPair(Response response, TimeRange2 handler) {
        this.handler = handler;
        this.request = response.request();
        this.response = response;
        this.code = response.code();
        // Any status outside 200–299 gets a non-null error, so a 404 "Not Found" gives "404: Not
        // Found. Call was successful but the request was not."
        if (response.code() < 200 || response.code() > 299) {
            this.error = new Throwable(response.code() + ": " + response.message() + ". Call was successful but the request was not.");
        } else {
            this.error = null;
        }
    }

    public CallPair(Request request, Throwable error, TimeRange2 handler) {
        this.request = request;
        this.response = null;
        this.error = error;
        // A code of -1 marks a pair that has no response.
        this.code = -1;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return "[ " + this.request.hashCode() + " ] CallPair{request=" + request.toString() + ", response=" + this.response + "}";
    }
}
