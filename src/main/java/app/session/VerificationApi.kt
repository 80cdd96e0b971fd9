package app.session

import kotlinx.coroutines.suspendCancellableCoroutine
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import org.json.JSONObject
import java.io.IOException
import kotlin.coroutines.resume

/**
 * Posts JSON to the SDK's backend. A 2xx answer with a JSON body goes to the callback's onProgress
 * (with the request's start and end times), any other answer to onResponse, and a transport
 * failure to onFailure.
 */
class VerificationApi(private val holder: HttpClientHolder) {

    fun post(url: String, body: JSONObject, callback: UploadCallback3) {
        val startTime = System.currentTimeMillis()
        val request = Request.Builder()
            .url(url)
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        holder.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e)

            override fun onResponse(call: Call, response: Response) = response.use {
                val text = if (it.isSuccessful) it.body?.string() else null
                if (text == null) {
                    callback.onResponse(it)
                } else {
                    val json = try {
                        JSONObject(text)
                    } catch (e: Exception) {
                        callback.onFailure(IOException("Malformed response body", e))
                        return@use
                    }
                    callback.onProgress(json, startTime, System.currentTimeMillis())
                }
            }
        })
    }

    /** Posts the body and suspends until the callback made for the result hands it on. */
    suspend fun verify(url: String, body: JSONObject, callbackFor: ((Any) -> Unit) -> UploadCallback3): Any =
        suspendCancellableCoroutine { cont ->
            post(url, body, callbackFor { result -> if (cont.isActive) cont.resume(result) })
        }
}
