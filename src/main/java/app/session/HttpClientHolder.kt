package app.session

import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

/** Holds the SDK's one OkHttp client, so every request shares its connection pool. */
class HttpClientHolder {
    val client: OkHttpClient get() = shared

    private companion object {
        val shared: OkHttpClient = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }
}
