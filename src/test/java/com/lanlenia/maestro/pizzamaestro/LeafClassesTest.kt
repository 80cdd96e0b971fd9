package com.lanlenia.maestro.pizzamaestro

import android.os.Bundle
import encoding.CodecException
import encoding.codec.Decoder
import encoding.codec.Encoder
import error.ResponseParseException
import gpstime.GpsWeekTime
import network.http.HttpParseUtils
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import request.BaseRequest
import request.HttpHeaders
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The leaf classes' rules, through the calls the start's leaf steps make. */
@RunWith(RobolectricTestRunner::class)
class LeafClassesTest {

    @Test
    fun gpsWeekTimeCountsFromTheGpsEpochWithLeapSeconds() {
        // One million GPS seconds: week 1, 395200 s into it, day 4 starts at 345600.
        val time = GpsWeekTime((315964800L - 18 + 1_000_000L) * 1000 + 999)
        assertEquals(1_000_000L, time.totalSeconds)
        assertEquals(1, time.weekNumber)
        assertEquals(395200, time.weekSecond)
        assertEquals(345600, time.dayStartSecond)
        // Week numbers roll over after 1024 weeks.
        val rolled = GpsWeekTime((315964800L - 18 + 1025L * 604800) * 1000)
        assertEquals(1, rolled.weekRound)
        assertEquals(1, rolled.weekNumber)
    }

    @Test
    fun codecsRoundTripAndRejectBadInput() {
        val bytes = byteArrayOf(0, -1, 62, 63, 'a'.code.toByte())
        for (name in listOf("BASE64", "BASE64_URL_SAFE", "ALTERNATE")) {
            val encoder = Encoder::class.java.getField(name).get(null) as Encoder
            val decoder = Decoder::class.java.getField(name).get(null) as Decoder
            assertArrayEquals(name, bytes, decoder.decode(encoder.encode(bytes)))
        }
        assertEquals("AP8-P2E=", Encoder.BASE64_URL_SAFE.encode(bytes))
        assertEquals("00FF3E3F61", Encoder.ALTERNATE.encode(bytes))
        try {
            Decoder.BASE64.decode("not base64!")
            fail()
        } catch (e: CodecException) {
            assertTrue(e.message!!.startsWith("Base64 decode fail : "))
        }
    }

    @Test
    fun theReceiverProxyMarshalsTheBundle() {
        val receiver = LeafSteps.Receiver()
        assertEquals(2, LeafSteps.dispatch(Bundle().apply { putString("a", "1"); putString("b", "2") }, receiver))
        assertEquals("2", receiver.received!!.getString("b"))
        assertEquals(-1, LeafSteps.dispatch(null, receiver))
    }

    @Test
    fun httpRequestsCarryABodyOnlyForPostAndResponsesNeedOne() {
        val headers = HttpHeaders().addAll(hashMapOf("X-Kept" to "1", "X-Dropped" to ""))
        val post = HttpParseUtils.buildRequest(BaseRequest("POST", "http://127.0.0.1/x", headers, "{}", null), Request.Builder())
        assertEquals("application/json; charset=utf-8", post.body!!.contentType().toString())
        assertEquals("1", post.header("X-Kept"))
        assertEquals(null, post.header("X-Dropped"))
        assertEquals(null, HttpParseUtils.buildRequest(BaseRequest("GET", "http://127.0.0.1/x", HttpHeaders(), "{}", null), Request.Builder()).body)
        val response = Response.Builder().request(post).protocol(Protocol.HTTP_1_1).code(201).message("Created")
            .body("done".toResponseBody("text/plain".toMediaType())).build()
        val parsed = HttpParseUtils.parseResponse(response)
        assertEquals(201, parsed.code)
        assertEquals("done", String(parsed.body.content))
        try {
            HttpParseUtils.parseResponse(response.newBuilder().body(null).build())
            fail()
        } catch (e: ResponseParseException) {
        }
    }
}
