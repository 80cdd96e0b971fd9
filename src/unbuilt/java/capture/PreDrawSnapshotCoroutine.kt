package capture

import kotlinx.coroutines.CoroutineScope
import model.CaptureRequest

// Asks the request's snapshot provider for its occlusion groups; null when there is no provider.
internal class PreDrawSnapshotCoroutine(
    private val request: CaptureRequest,
) {
    suspend fun runOn(scope: CoroutineScope): List<*>? {
        val provider = request.occlusionSnapshotProvider ?: return null
        return provider.collectGroups(request)
    }
}
