/*
 * Applies a verified settings response to a session. It sets global DataModelConfig flags and the
 * log level, saves the backend session id, and caches the response and an offline settings payload
 * in preferences. It then runs the screen settings, uploads pending debug logs and restarts screen
 * tagging for the current lifecycle epoch. applySettings drives every step in that order and calls
 * the two cache helpers and the companion save function itself. The helpers and the inner steps
 * catch and log their own errors, while any other error is logged and rethrown.
 */
package app.session

import android.content.Context
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.screenaction.log.Verbose
import java.io.File
import app.orientation.Keys
import app.util.StorageUtils

class SettingsApplier(
    val context: Context,
    val serviceHandler: Keys,
    val lifecycleManager: LifecycleManager
) {
    
    /**
     * Holds the local session id of the last applied context; cacheVerificationResponse writes
     * this value into its mapping, so applySettings must set it before that call.
     */
    var sessionId: String? = null
    
    fun applySettings(sessionContext: SessionContext) {
        Verbose.i("Applying verified settings for session: ${sessionContext.verifiedSettings.sessionId ?: "N/A (cache fallback)"}", Verbose.LogTag.SESSION)
        
        // offlineSession, set just below, becomes false when there are no raw settings or they
        // lack that key.
        try {
            // Set initialization flag
            DataModelConfig.pendingFlag = false
            
            // Store session ID
            sessionId = sessionContext.localSessionId
            
            // Apply core settings from verifiedSettings
            DataModelConfig.offlineSession = sessionContext.verifiedSettings.rawSettings?.optBoolean("offlineSession") ?: false
            // The log level is applied only when present; a null leaves the earlier
            // DataModelConfig level and the Analytics setup as they were.
            sessionContext.verifiedSettings.logLevel?.let { logLevel ->
                DataModelConfig.logLevel = logLevel
                Analytics.configure(context, logLevel)
            }
            
            // ✅ SAVE BACKEND SESSION ID to session store (if available)
            if (!sessionContext.verifiedSettings.sessionId.isNullOrEmpty()) {
                // Only a non-empty backend id is saved, and it is filed under the session folder's
                // name.
                saveSessionIdToFolder(sessionContext.sessionFolder, sessionContext.verifiedSettings.sessionId)
                Verbose.i("[SETTINGS_APPLY] BackendSessionId saved: ${sessionContext.verifiedSettings.sessionId}", Verbose.LogTag.SESSION)
            } else {
                Verbose.w("[SETTINGS_APPLY] No sessionId available (cache fallback mode) - sessionId will be obtained before upload", Verbose.LogTag.SESSION)
            }
            
            // ✅ CACHE VERIFICATION RESPONSE for offline mode
            if (sessionContext.verifiedSettings.rawSettings != null && !sessionContext.verifiedSettings.sessionId.isNullOrEmpty()) {
                // The response is cached only when raw settings and a backend id both exist,
                // because the id forms the preference keys.
                cacheVerificationResponse(sessionContext.verifiedSettings.sessionId, sessionContext.verifiedSettings.rawSettings)
            }
            
            // ✅ CACHE offline settings payload from verification response
            if (sessionContext.verifiedSettings.rawSettings != null) {
                // Here only raw settings are needed; the check for an appKey happens inside
                // cacheOfflineSettings.
                cacheOfflineSettings(sessionContext.verifiedSettings.rawSettings)
            }
            
            // Create ScreenSettingsJob to handle screen capture settings
            sessionContext.verifiedSettings.rawSettings?.let { rawSettings ->
                val screenSettingsJob = ScreenSettingsJob(
                    settings = rawSettings,
                    context = context,
                    serviceHandler = serviceHandler,
                    sessionId = sessionContext.verifiedSettings.sessionId
                )
                // Runs only when raw settings exist and receives the backend id, which may still
                // be null in cache fallback.
                screenSettingsJob.run()
            }
            
            // Handle debug logs
            try {
                // Uploads happen only when the debugLogs config exists and has an sdklogs entry; a
                // null config compares as not true and skips the step.
                if (DataModelConfig.debugLogs?.has("sdklogs") == true) {
                    val dirDebugLogs = StorageUtils.getDebugLogsPath(true)
                    // Every file that the filter accepts in the debug-log directory is uploaded in
                    // turn.
                    val sessionFiles = SessionFileFinder.findFiles(File(dirDebugLogs), DebugLogFileFilter.INSTANCE as (File) -> Boolean)
                    
                    sessionFiles.forEach { file ->
                        // Get upload handler from ServiceLocator (lazy singleton)
                        val serviceLocator = ServiceLocator.getInstance()
                        val s3Uploader = serviceLocator.getDebugLogUploader()
                        
                        // An exception from one upload ends the loop and is only logged below, so
                        // the remaining files are left for a later call.
                        s3Uploader.uploadFile(file)
                    }
                }
            } catch (e: Exception) {
                Verbose.debugW("Failed to upload debug logs: ${e.message}")
            }
            
            // Check recording status
            if (!sessionContext.verifiedSettings.recordingEnabled) {
                // Both flags change only when recording is disabled; an enabled result leaves them
                // as they were.
                DataModelConfig.recordingEnabled = false
                DataModelConfig.settingsApplied = true
            }
            
            // Initialize screen tagging coordinator
            try {
                // ServiceLocator owns the screen tagger
                val serviceLocator = ServiceLocator.getInstance()
                // If the coordinator is of another type, the cast throws; that error, like any
                // from the tagger, is logged and does not stop applySettings.
                val screenTagger = serviceLocator.getScreenTaggingCoordinator() as ScreenTagger2
                val epoch = lifecycleManager.epoch
                // The end and start calls use the same epoch, so every apply closes the current
                // epoch before starting it again.
                screenTagger.onSessionEnd(epoch)
                screenTagger.onSessionStart(epoch)
                Verbose.debugD("Screen tagging coordinator initialized for epoch $epoch")
            } catch (e: Exception) {
                Verbose.debugE("Failed to initialize screen tagging coordinator: ${e.message}")
            }
            
            Verbose.i("Settings applied successfully", Verbose.LogTag.SESSION)
            
        } catch (e: Exception) {
            Verbose.debugE("Failed to apply settings: ${e.message}")
            // The error is rethrown after logging so the caller still sees that applying failed.
            throw e
        }
    }
    
    companion object {
        /**
         * Passes the backend id, the folder's name and the folder to UploadManager's session
         * store; any failure is logged and swallowed, so applySettings goes on.
         */
        fun saveSessionIdToFolder(folder: File, sessionId: String?) {
            try {
                // Delegate to UploadReporter
                val uploadReporter = UploadManager.getInstance()
                uploadReporter.sessionStore.saveBackendSessionId(
                    folder.name,
                    sessionId,
                    folder
                )
                Verbose.debugD("[SETTINGS_APPLY] Backend sessionId saved to folder: ${folder.name}")
            } catch (e: Exception) {
                Verbose.debugE("[SETTINGS_APPLY] Failed to save backend sessionId: ${e.message}")
            }
        }
    }
    
    /**
     * Cache successful verification response for offline mode
     */
    fun cacheVerificationResponse(sessionId: String, rawSettings: org.json.JSONObject) {
        // Writes two entries: the raw JSON under verification_response_<id> and a mapping object
        // under the bare id. For example, id abc gives the keys verification_response_abc and abc.
        try {
            val preferenceHelper = PreferencesStore(context)
            
            // Cache the verification response for this sessionId
            val cacheKey = "verification_response_$sessionId"
            val responseJson = rawSettings.toString()
            
            // Store as single response
            preferenceHelper.putString(cacheKey, responseJson)
            
            // Also cache credential mapping for current appKey
            val appKeyStorage = AppKeyStorage.read()
            // The appKey saved last is used; if none is stored, it is null and the mapping has no
            // usable appKey.
            val currentAppKey = appKeyStorage.lastOrNull()
            val mappingJson = org.json.JSONObject().apply {
                put("appKey", currentAppKey)
                // This is the local session id stored by applySettings, not the backend id used as
                // the key.
                put("sessionId", this@SettingsApplier.sessionId)
                put("timestamp", System.currentTimeMillis())
            }
            preferenceHelper.putString(sessionId, mappingJson.toString())
            
            Verbose.debugD("[SETTINGS_APPLY] Cached response for sessionId: $sessionId")
        } catch (e: Exception) {
            Verbose.debugE("[SETTINGS_APPLY] Failed to cache response: ${e.message}")
        }
    }
    
    /**
     * Cache the offline settings payload from a successful verification response.
     * 
     * Caches only the payload (data.settings + data.misc), keyed by the current appKey.
     */
    fun cacheOfflineSettings(rawSettings: org.json.JSONObject) {
        // Nothing is cached without a data object. A missing settings or misc is left out, so a
        // response with only settings yields {"data":{"settings":...}}.
        try {
            // Extract data.settings + data.misc from raw response, discard envelope
            val data = rawSettings.optJSONObject("data") ?: return
            
            // Build pure payload: { data: { settings: ..., misc: ... } }
            val purePayload = org.json.JSONObject()
            val settings = data.optJSONObject("settings")
            val misc = data.optJSONObject("misc")
            
            if (settings != null) {
                purePayload.put("settings", settings)
            }
            if (misc != null) {
                purePayload.put("misc", misc)
            }
            
            // Wrap in data envelope
            val cachePayload = org.json.JSONObject().apply {
                put("data", purePayload)
            }
            
            // Cache under appKey for later retrieval
            val appKeyStorage = AppKeyStorage.read()
            val currentAppKey = appKeyStorage.lastOrNull()
            
            // Nothing is written when no appKey is stored or it is empty.
            if (!currentAppKey.isNullOrEmpty()) {
                val preferenceHelper = PreferencesStore(context)
                // The key uses the appKey's hashCode, so the same appKey always maps to the same
                // entry without the key itself appearing in it.
                val cacheKey = "settings_${currentAppKey.hashCode()}"
                preferenceHelper.putString(cacheKey, cachePayload.toString())
                Verbose.debugD("[SETTINGS_APPLY] Cached offline settings payload for appKey")
            }
        } catch (e: Exception) {
            Verbose.debugE("[SETTINGS_APPLY] Failed to cache offline settings payload: ${e.message}")
        }
    }
    
}
