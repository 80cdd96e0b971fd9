/*
 * Routes public SDK calls into session internals. Instance methods work on the injected
 * repositories, each cast to one concrete store, config, buffer or saver class. Companion
 * functions reach shared singletons such as ServiceLocator, LifecycleManager and AppContext.
 * Several calls check whether LifecycleManager's current state is RunningState, so they either act
 * on the live session or only store a value. ServiceLocator is built on demand from AppContext and
 * ScreenActionModule wherever it is needed, and most failures are caught and printed or reported
 * rather than rethrown.
 */
package app.orientation

import app.util.ActivityHelper
import app.util.StorageUtils
import app.core.AppContext
import app.screenaction.module.ScreenActionModule
import app.session.Analytics
import app.session.ConfigHolder
import app.session.AnalyticsEventBuilder
import app.session.EventSaver
import app.session.LifecycleManager
import app.session.Observer
import app.session.PendingMarker
import app.session.PreferencesStore
import app.session.RunningState
import app.session.ScreenInfo
import app.session.ScreenMode
import app.session.ScreenTaggingCoordinator
import app.session.ThreadSafeSingletonHolder
import app.session.SdkUtils
import app.session.ServiceLocator
import app.session.SessionCoordinator
import app.session.SessionDataStore
import app.session.SessionMarker
import app.session.ShortBreakConfig
import app.session.Tag
import app.session.TagSource
import app.session.EventBuffer
import app.session.ForegroundListener
import app.session.UnhandledExceptionReport
import com.uxcam.UXCam
import com.uxcam.datamodel.DataModelConfig
import com.uxcam.datamodel.UXCamUser
import com.uxcam.datamodel.UXConfig
import com.uxcam.screenaction.log.Verbose
import com.uxcam.service.UploadService
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Rect
import android.text.TextUtils
import android.view.View
import java.util.HashMap

/**
 * Each repository is typed by an interface but cast to one concrete class where it is used, so an
 * injected object of another type makes that cast throw ClassCastException.
 */
class UXCamHelper(
	@JvmField val sessionRepository: PendingMarker,
	context: Application?,
	sessionStopCoordinator: SessionCoordinator,
	@JvmField val uxConfigRepository: Tag,
	setUpTimelineHelper: SdkUtils,
	@JvmField val timelineRepository: SessionMarker,
	@JvmField val eventsValidatorAndSaver: Observer
)
{
	/**
	 * Nullable; setUserIdentity checks it to decide whether the identity is also written to shared
	 * preferences.
	 */
	@JvmField
	val context: Context? = context

	fun tagScreenName2(screen: ScreenInfo)
	{
		// A missing manager or flow gives null, which fails the RunningState check and takes the
		// buffer path below.
		val sessionState = LifecycleManager.instance?.stateFlow?.value
		if (sessionState is RunningState)
		{
			try
			{
				// The locator is created lazily here and in the companion functions, so the first
				// caller builds the shared instance.
				if (ServiceLocator.instance == null)
				{
					ServiceLocator.instance = ServiceLocator(
						AppContext.getInstance(),
						ScreenActionModule.getInstance()
					)
				}
				val serviceLocator = ServiceLocator.instance!!
				// The Activity cast uses ?: return, so with no current Activity the tag request is
				// skipped quietly and the catch block is never reached.
				val screenTagger = serviceLocator.getScreenTaggingCoordinator()
				(screenTagger as ScreenTaggingCoordinator).requestTag(
					ActivityHelper.currentContext() as? Activity ?: return,
					ScreenMode.MANUAL,
					TagSource.PUBLIC_API,
					screen.name,
					screen.tagger
				)
			} catch (e: Exception)
			{
				// Any exception from locator setup or tagging is printed and reported with its
				// message through send(2), not rethrown.
				e.printStackTrace()
				val report = AnalyticsEventBuilder()
					.event("UXCamHelper::tagScreenName()")
				report.add("reason", e.message)
				report.send(2)
			}
		} else
		{
			(timelineRepository as EventBuffer).screenName = screen.name
		}
	}

	fun setUserIdentity(userIdentity: String?)
	{
		var userIdentity = userIdentity

		// The trim drops every char up to the space character, so "   " or "\t" counts as empty
		// and becomes null.
		if (userIdentity == null || TextUtils.isEmpty(userIdentity.trim { it <= ' ' }))
		{
			val warning = String.format("[ WARNING ] User identity must not be %s.", "null or empty")
			System.out.printf("UXCam: %s%n", warning)
			val errorParams = HashMap<String, String>()
			val event = "[ #event# ]".replace("#event#", warning)
			errorParams["site_of_error"] = "al"
			Analytics.logError(event, errorParams)
			userIdentity = null
		} else if (userIdentity.length > 255)
		{
			// A 255-character identity passes and 256 is rejected. A rejected identity becomes
			// null and the method continues, so it clears the stored identity instead of keeping
			// the old one.
			val warning = String.format("[ WARNING ] User identity must not be %s.", "greater than 255 characters")
			System.out.printf("UXCam: %s%n", warning)
			val errorParams = HashMap<String, String>()
			val event = "[ #event# ]".replace("#event#", warning)
			errorParams["site_of_error"] = "al"
			Analytics.logError(event, errorParams)
			userIdentity = null
		}

		val properties = (sessionRepository as SessionDataStore).userProperties
		val sharedPref: SharedPreferences?
		var currentUserIdentity: String?
		if (context != null)
		{
			currentUserIdentity = properties.identity
			// A different identity while recording restarts the session for the new user
			if (currentUserIdentity != null && userIdentity != null && userIdentity != currentUserIdentity)
			{
				val state = LifecycleManager.instance?.stateFlow?.value
				if (state is RunningState)
				{
					// The new user object keeps a link to the previous properties, so both
					// identities stay reachable across the restart.
					val userPropertyNew = UXCamUser(userIdentity)
					(sessionRepository as SessionDataStore).userProperties = userPropertyNew
					userPropertyNew.previous = properties
					// The stop call comes before the start call, so the current session is closed
					// before a new one begins under the new identity.
					UXCam.stopSessionAndUploadData()
					UXCam.startNewSession()
					// After a restart the changed identity is not written to preferences here.
					return
				}
			}
			// This path is reached when the identities match, when either one is null, or when no
			// session is running. The identity is overwritten in place and then persisted under
			// "user_id" in "UXCamPreferences".
			properties.identity = userIdentity
			sharedPref = if (context != null)
				context.getSharedPreferences("UXCamPreferences", Context.MODE_PRIVATE) else null
			currentUserIdentity = properties.identity
			if (sharedPref != null)
				// apply() writes asynchronously. A null identity passed to putString removes the
				// key.
				sharedPref.edit().putString("user_id", currentUserIdentity).apply()
			(sessionRepository as SessionDataStore).userProperties = properties
		} else
		{
			// Without a context the identity lives only in the in-memory user properties.
			properties.identity = userIdentity
			(sessionRepository as SessionDataStore).userProperties = properties
		}
	}

	fun logException(
		exception: Throwable,
		customProperties: Map<String, String>?
	)
	{
		try
		{
			// The throwable is serialized under the "exception" key. Only JSONException is caught,
			// so other failures from the report or the saver reach the caller.
			val data = JSONObject()
			data.put("exception", UnhandledExceptionReport(exception).toJson())
			(eventsValidatorAndSaver as EventSaver).saveEvent("", data, customProperties)
		} catch (exc: JSONException)
		{
			exc.printStackTrace()
		}
	}

	fun disableCrashHandling2(value: Boolean)
	{
		Verbose.debugI(
			"UXCamHelper checkAndDisableCrashHandling: invoked .disableCrashHandling("
					+ value + ") before initializing UXCam instance."
		)
		val configHolder = uxConfigRepository as ConfigHolder
		// When no config is held yet, one is built first so the flag has a config to be recorded
		// on.
		if (configHolder.config == null)
		{
			configHolder.config = UXConfig.Builder("").build()
		}
		// The !! cannot fail here because the branch above fills in a missing config.
		configHolder.config!!.disableCrashHandling(value)
	}

	companion object
	{
		@JvmField
		var recordingDelayed: Boolean = false

		@JvmField
		var cachedScreenName: String = ""

		@JvmField
		var cachedUserId: String = ""

		@JvmStatic
		fun stopUploadService()
		{
			// The stopped flag is always set, but the service is stopped only when no session is
			// running. During recording this call only marks uploads as stopped.
			StorageUtils.setUploadStopped(true)
			if (LifecycleManager.instance?.stateFlow?.value !is RunningState)
			{
				Verbose.debugV(
					"Notification stopped isSendingFilesEmpty : true isRootFolderEmptyAndServiceRunning : false",
					Verbose.LogTag.SESSION_UPLOAD
				)
				val intent = Intent(ActivityHelper.getApplicationContext(), UploadService::class.java)
				ActivityHelper.getApplicationContext().stopService(intent)
				Verbose.debugE("Service Stopped", Verbose.LogTag.SESSION_UPLOAD)
			}
		}

		@JvmStatic
		fun occludeView(occludeView: View, blockGestures: Boolean)
		{
			val occlusionEngine = AppContext.getInstance().getSensitiveViewRegistry()
			// Registers the view in the sensitive-view registry for manual occlusion.
			// blockGestures is passed through unchanged.
			occlusionEngine.registerManualView(occludeView, blockGestures)
			Verbose.i(
				"Occlusion has been added on $occludeView (manual)",
				Verbose.LogTag.OCCLUSION
			)
		}

		@JvmStatic
		fun removeOcclusion(occludeView: View)
		{
			val occlusionEngine = AppContext.getInstance().getSensitiveViewRegistry()
			// Puts the view on the same registry's ignored list; this does not remove it from the
			// manual list.
			occlusionEngine.registerIgnoredView(occludeView)
			Verbose.i(
				"Occlusion has been removed on $occludeView (manual allowlist)",
				Verbose.LogTag.OCCLUSION
			)
		}

		@JvmStatic
		fun applyOcclusionRects(rectsArray: JSONArray, state: Boolean)
		{
			try
			{
				val occlusionEngine = AppContext.getInstance().getRectOcclusion()
				// Each entry must be an array whose first four ints are left, top, right, bottom,
				// so [0,0,100,50] gives a 100×50 rect at the origin. A malformed entry throws
				// JSONException and ends the loop, and rects added before it stay.
				for (i in 0 until rectsArray.length())
				{
					val rectArray: JSONArray = rectsArray.getJSONArray(i)
					val rectOcclusion = Rect()
					rectOcclusion.left = rectArray.getInt(0)
					rectOcclusion.top = rectArray.getInt(1)
					rectOcclusion.right = rectArray.getInt(2)
					rectOcclusion.bottom = rectArray.getInt(3)
					occlusionEngine.addRect(rectOcclusion)
					// The state is set after each rect, so an empty array never changes it.
					occlusionEngine.setOcclusionState(state)
				}
			} catch (e: JSONException)
			{
				e.printStackTrace()
			}
		}

		@JvmStatic
		fun allowShortBreak(value: Boolean)
		{
			if (ServiceLocator.instance == null)
			{
				ServiceLocator.instance = ServiceLocator(
					AppContext.getInstance(),
					ScreenActionModule.getInstance()
				)
			}
			val serviceLocator = ServiceLocator.instance!!
			val lifecycleManager = serviceLocator.dbManager
			if (value)
			{
				// true sends ShortBreakConfig(180000). false sends 0 and also reports
				// allowShortBreakForAnotherApp with pauseDelay 0.
				lifecycleManager.sendCommandBlocking(ShortBreakConfig(180000))
			} else
			{
				lifecycleManager.sendCommandBlocking(ShortBreakConfig(0L))
				val report = AnalyticsEventBuilder()
				report.eventName = report.eventName.replace("#event#", "allowShortBreakForAnotherApp")
				report.addInt("pauseDelay", 0).send(1)
			}
		}

		@JvmStatic
		fun optOut(value: Boolean)
		{
			SessionController.checkValidDeveloperConfiguration()
			val commons = ActivityHelper.getApplicationContext()
			// With an application context the choice is persisted under "opt_out". Otherwise only
			// the in-memory DataModelConfig flag records it, as 1 or 0.
			if (commons != null)
			{
				PreferencesStore(ActivityHelper.getApplicationContext()).putBoolean("opt_out", value)
			} else
			{
				if (value)
				{
					DataModelConfig.optOutFlag = 1
				} else
				{
					DataModelConfig.optOutFlag = 0
				}
			}
			// Opting out cancels the current session. Opting in clears the in-memory flag, and it
			// starts a session only if none is running, so an active recording is not restarted.
			if (value)
			{
				UXCam.cancelCurrentSession()
			} else
			{
				DataModelConfig.optOutFlag = 0
				if (LifecycleManager.instance?.stateFlow?.value !is RunningState)
				{
					UXCam.startNewSession()
				}
			}
			val params = HashMap<String, String>()
			val label = "optOutOverall"
			params["optOut"] = value.toString()
			// Every call is logged as optOutOverall with the boolean as a string, whichever branch
			// ran.
			Analytics.logEvent("[ #event# ]".replace("#event#", label), params)
		}

		/**
		 * Pause or resume screen capture recording
		 * @param paused true to pause recording, false to resume
		 */
		@JvmStatic
		fun setRecordingPaused(paused: Boolean)
		{
			if (ServiceLocator.instance == null)
			{
				ServiceLocator.instance = ServiceLocator(
					AppContext.getInstance(),
					ScreenActionModule.getInstance()
				)
			}
			val serviceLocator = ServiceLocator.instance!!

			val sessionIdentityStore = serviceLocator.getIdentityProvider() as SessionDataStore
			// The flag is stored on the identity store before the pause or resume is requested, so
			// it reflects the new state even if the callback runs later.
			sessionIdentityStore.recordingPaused = paused

			// Temporarily pause/resume screen recording
			val screenVideoHandler = ThreadSafeSingletonHolder.getInstance()
			// The pause or resume is applied to the object whenReady hands to its callback, not to
			// the holder itself.
			screenVideoHandler.whenReady {
				if (paused)
				{
					ForegroundListener.pause(it)
				} 
				else
				{
					ForegroundListener.resume(it)
				}
			}
			Verbose.debugD("UXCamHelper: Recording pause state set to $paused", Verbose.LogTag.SCREEN_RECORDING)
		}
	}
}
