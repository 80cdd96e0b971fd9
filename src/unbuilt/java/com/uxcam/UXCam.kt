package com.uxcam

import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import app.session.ServiceLocator
import com.uxcam.datamodel.UXConfig

/** The SDK's public calls. */
object UXCam {

    private fun locator(): ServiceLocator =
        ServiceLocator.instance ?: ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
            .also { ServiceLocator.instance = it }

    /** Starts recording with the app key and options of the config. */
    @JvmStatic
    fun startWithConfiguration(config: UXConfig) {
        locator().cancelManager.startWithConfiguration(config, null)
    }
}
