package com.uxcam

import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import app.core.AppContext
import app.orientation.OrientationListener
import app.session.ForegroundStateTracker
import app.screenaction.module.ScreenActionModule
import app.session.ServiceLocator
import app.util.ActivityHelper

/**
 * Brings the SDK's core up when the app's process starts, before any activity: the application
 * context, the callbacks that follow the app's activities and background, and the orientation
 * listener. It serves no data.
 */
class UXCamContentProvider : ContentProvider() {

    override fun onCreate(): Boolean {
        val context = context ?: return false
        ActivityHelper.init(context)
        // The process starts here, so the SDK's core is made anew.
        val locator = ServiceLocator(AppContext.getInstance(), ScreenActionModule.getInstance())
        ServiceLocator.instance = locator
        locator.lifecycleRegistrar.registerCallbacks()
        (context.applicationContext as? Application)?.let { ForegroundStateTracker.register(it) }
        context.registerComponentCallbacks(OrientationListener(this))
        coreModuleInitialized = true
        return true
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor? = null

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    companion object {
        @JvmField
        var coreModuleInitialized = false
    }
}
