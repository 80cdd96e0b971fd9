package app.session

import android.content.Context
import app.orientation.Keys
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import org.json.JSONObject

/**
 * Applies the recording and upload settings of a verify answer to the SDK: where files upload to
 * (data.s3, which also names the debug-log destination), and the upload policy of data.settings
 * (network, mobile data, encryption). Keys the answer leaves out keep their values.
 */
class ScreenSettingsJob(
    private val settings: JSONObject,
    private val context: Context,
    private val serviceHandler: Keys,
    private val sessionId: String?
) {
    fun run() {
        val data = settings.optJSONObject("data") ?: return
        data.optJSONObject("s3")?.let { destinations ->
            DataModelConfig.defaultS3Payload = destinations
            DataModelConfig.debugLogs = destinations
        }
        // The session filters: every answer replaces them, one without filters keeps every session.
        SessionFilters.apply(data.optJSONObject("settings")?.optJSONArray("filters"))
        val upload = data.optJSONObject("settings") ?: return
        DataModelConfig.requireConnection = upload.optBoolean("requireConnection", DataModelConfig.requireConnection)
        DataModelConfig.forceConnection = upload.optBoolean("forceConnection", DataModelConfig.forceConnection)
        DataModelConfig.networkMode = upload.optInt("networkMode", DataModelConfig.networkMode)
        DataModelConfig.mobileDataTextOnly = upload.optBoolean("mobileDataTextOnly", DataModelConfig.mobileDataTextOnly)
        DataModelConfig.mobileDataLimitEnabled = upload.optBoolean("mobileDataLimitEnabled", DataModelConfig.mobileDataLimitEnabled)
        DataModelConfig.mobileDataLimit = upload.optInt("mobileDataLimit", DataModelConfig.mobileDataLimit)
        DataModelConfig.isEncryptionEnabled = upload.optBoolean("encryption", DataModelConfig.isEncryptionEnabled)
        Verbose.debugD("[SETTINGS_APPLY] Upload settings applied for session ${sessionId ?: "N/A"}", Verbose.LogTag.SESSION)
    }
}
