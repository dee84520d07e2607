/*
 * Sets up process-wide services when the app starts and keeps a static handle to the application
 * object. onCreate initializes the player manager and XUtil, enables logging, registers itself for
 * activity lifecycle events and then publishes the instance. When the English setting is on, it
 * also forces the resources locale to English. The lifecycle callbacks only track how many
 * activities are started.
 */
package com.cytebex.fonebackup.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import com.cytebex.fonebackup.notification.PlayerManager
import com.cytebex.fonebackup.utils.LogUtil
import com.cytebex.fonebackup.utils.XUtil
import com.simplemobiletools.commons.extensions.baseConfig
import com.simplemobiletools.commons.helpers.MyContextWrapper
import com.simplemobiletools.commons.helpers.isTiramisuPlus
import java.util.Locale

class BaseApplication : Application(), Application.ActivityLifecycleCallbacks {

    /**
     * Incremented in onActivityStarted and decremented in onActivityStopped, so it counts
     * activities that have started and not yet stopped. Zero means no activity is between start
     * and stop.
     */
    private var activityCount = 0

    override fun onCreate() {
        super<Application>.onCreate()
        PlayerManager.getInstance().init(this)
        XUtil.initialize(this)
        LogUtil.setIsLog(true)
        registerActivityLifecycleCallbacks(this)
        // instance stays null until this line, so callers that run earlier get null.
        baseApplication = this

        if (baseConfig.useEnglish) {
            Log.e("APP", "onCreate: " + "baseConfig.useEnglish")
            val conf: Configuration = getResources().getConfiguration()
            // Changes the configuration of the application's resources in place, which affects
            // strings resolved through the application context.
            conf.locale = Locale.ENGLISH
            getResources().updateConfiguration(conf, getResources().displayMetrics)
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // The English wrapper is applied only below API 33 (Tiramisu). On newer releases, or when
        // the setting is off, the context is attached as given.
        if (!newBase.baseConfig.useEnglish) {
            super.attachBaseContext(newBase)
        } else if (!isTiramisuPlus()) {
            Log.e("APP", "attachBaseContext: " + "baseConfig.useEnglish")
            super.attachBaseContext(MyContextWrapper(newBase).wrap(newBase, "en"))
        } else {
            super.attachBaseContext(newBase)
        }
    }


    override fun onActivityStarted(activity: Activity) {
        activityCount++
    }

    override fun onActivityStopped(activity: Activity) {
        activityCount--
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }


    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {

    }

    companion object {
        private var baseApplication: BaseApplication? = null

        val instance: BaseApplication?
            get() = baseApplication
    }


}
