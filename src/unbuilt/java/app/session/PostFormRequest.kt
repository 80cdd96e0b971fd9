/*
 * Builds a form-encoded body from the payload data for the endpoint and hands a POST to url to a
 * new HttpClientHolder's client. The coroutine suspends until the continuation given to the
 * callback is resumed.
 */
package app.session

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Request
import kotlin.coroutines.resumeWithException

class PostFormRequest(private val client: SessionCancelClient, private val endpoint: String, private val payload: FormPayload, private val url: String) {

    suspend fun send() = suspendCancellableCoroutine<Unit> { cont ->
        try {
            val body = client.buildFormBody(endpoint, payload.data)
            val holder = HttpClientHolder()
            val api = VerificationApi(holder)
            // The callback holds the continuation, so resuming after a successful send is left to
            // it.
            val callback = CancelSessionCallback(endpoint, cont)

            val request = Request.Builder()
                .m(url)
                .a("Content-Type", "application/x-www-form-urlencoded")
                .g(body)
                .build()

            // The body is written into a scratch buffer whose content is not used
            request.body?.writeTo(z9.c_2())

            holder.client.a(request).u(OcclusionTelemetry(c9.r_2(), null, api, body, callback))
        } catch (e: Exception) {
            // The exception is passed on only while the continuation is active, so a cancelled or
            // already-resumed continuation is not resumed again.
            if (cont.isActive) cont.resumeWithException(e)
        }
    }
}
