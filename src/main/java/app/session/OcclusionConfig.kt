package app.session

import android.content.Context

/** Makes the API service that verification talks to the backend through. */
class OcclusionConfig {
    fun create(context: Context) = VerificationApi(HttpClientHolder())
}
