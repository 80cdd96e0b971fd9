package com.lanlenia.maestro.pizzamaestro

import android.os.Binder
import android.os.Bundle
import android.os.Parcel
import app.ipc.ReceiverService
import encoding.CodecException
import encoding.codec.Decoder
import encoding.codec.Encoder
import gpstime.GpsWeekTime
import network.http.HttpParseUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import request.BaseRequest
import request.HttpHeaders

/**
 * Steps that call the app's leaf classes, which nothing in the app calls, on the step's input:
 * {"do":"gpsTime","utcMillis":...}, {"do":"codec","codec":"BASE64","text":...} (or "decode":...),
 * {"do":"http","method":"POST","path":"/v4/verify","body":{...}} against the backend stand-in, and
 * {"do":"ipc","bundle":{...}} through ReceiverService's proxy to a receiving app's binder.
 */
object LeafSteps {
    fun handles(action: String) = action in setOf("gpsTime", "codec", "http", "ipc")

    fun run(step: JSONObject, sdk: SdkDriver): List<String> = when (step.getString("do")) {
        "gpsTime" -> GpsWeekTime(step.getLong("utcMillis")).let {
            listOf("$it totalSeconds=${it.totalSeconds} dayStartSecond=${it.dayStartSecond}")
        }
        "codec" -> codec(step)
        "http" -> http(step, sdk.backend.baseUrl())
        else -> listOf("dispatch -> " + dispatch(bundleOf(step.getJSONObject("bundle"))))
    }

    private fun codec(step: JSONObject): List<String> {
        val name = step.getString("codec")
        val decoder = Decoder::class.java.getField(name).get(null) as Decoder
        return try {
            if (step.has("decode")) {
                listOf("decoded: " + String(decoder.decode(step.getString("decode")), Charsets.UTF_8))
            } else {
                val encoded = (Encoder::class.java.getField(name).get(null) as Encoder).encode(step.getString("text").toByteArray())
                listOf("encoded: $encoded", "decoded back: " + String(decoder.decode(encoded), Charsets.UTF_8))
            }
        } catch (e: CodecException) {
            listOf("CodecException: ${e.message}")
        }
    }

    private fun http(step: JSONObject, baseUrl: String): List<String> {
        val request = BaseRequest(step.getString("method"), baseUrl + step.getString("path"), HttpHeaders(),
            step.optJSONObject("body")?.toString(), null)
        OkHttpClient().newCall(HttpParseUtils.buildRequest(request, Request.Builder())).execute().use { response ->
            val parsed = HttpParseUtils.parseResponse(response)
            return listOf("${parsed.code} ${parsed.message}: " + String(parsed.body.content, Charsets.UTF_8))
        }
    }

    /** The receiving app's binder: it reads the dispatched Bundle and answers with its number of keys. */
    class Receiver : Binder() {
        var received: Bundle? = null

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            data.enforceInterface("com.facebook.ppml.receiver.IReceiverService")
            received = if (data.readInt() != 0) Bundle.CREATOR.createFromParcel(data) else null
            reply!!.writeNoException()
            reply.writeInt(received?.size() ?: -1)
            return true
        }
    }

    fun dispatch(bundle: Bundle?, receiver: Binder = Receiver()): Int =
        ReceiverService.Stub.asInterface(receiver).dispatch(bundle)

    private fun bundleOf(json: JSONObject) = Bundle().apply { json.keys().forEach { putString(it, json.getString(it)) } }
}
