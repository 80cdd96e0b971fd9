package app.session

import com.uxcam.datamodel.DataModelConfig

/**
 * The session being recorded right now, whose files are still in use: the upload side skips it.
 * Its id comes from the lifecycle's state when a lifecycle exists, else from DataModelConfig.
 */
object ActiveSession {
    @JvmStatic
    fun currentId(): String? {
        val lifecycle = LifecycleManager.instance ?: return DataModelConfig.getSessionId()
        return lifecycle.stateFlow.value.key
    }

    /** True when the local id is the active one; nothing is active for a null or empty id. */
    @JvmStatic
    fun isActive(localSessionId: String?, currentId: String?): Boolean =
        !currentId.isNullOrEmpty() && currentId == localSessionId
}
