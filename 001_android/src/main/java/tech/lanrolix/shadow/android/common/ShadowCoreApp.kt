/*
 * Base Application that initializes preferences, compares the package version code with the stored
 * one and tracks whether the UI is visible. State changes are pushed through the foregroundState
 * relay. The first activity resumed after a background state emits a foreground event. Screen-off
 * broadcasts and UI-hidden memory trims set isBackground and emit a background event. Subclasses
 * react to version changes by overriding upgraded.
 */
package tech.lanrolix.shadow.android.common

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v7.app.AppCompatDelegate
import com.jakewharton.rxrelay2.PublishRelay
import tech.lanrolix.shadow.android.utils.PrefsManager
import tech.lanrolix.shadow.android.utils.ShadowPrefs
import tech.lanrolix.shadow.core.utils.ResettableCompositeDisposable

abstract class ShadowCoreApp : Application() {
    init {
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)
    }

    /**
     * PublishRelay delivers only to current subscribers and never terminates, so late subscribers
     * miss earlier transitions and should read isBackground for the present state.
     */
    val foregroundState = PublishRelay.create<ForegroundStateEvent>()

    protected val compositeDisposable by lazy {
        ResettableCompositeDisposable()
    }

    /**
     * Starts true so the first resumed activity produces a foreground event.
     */
    var isBackground = true
        protected set

    var currentAppVersion = 0
        protected set

    open fun upgraded(new_version: Int) {}

    override fun onCreate() {
        super.onCreate()

        PrefsManager.init(this)

        val version = getAppVersion()
        // PrefsManager must be initialized above before ShadowPrefs is read. Any difference,
        // including a lower version, counts as a change. currentAppVersion stays 0 when the
        // version is unchanged.
        if (version != ShadowPrefs.appVersion) {
            currentAppVersion = version
            ShadowPrefs.appVersion = version
            upgraded(version)
        }

        listenForForeground()
        listenForScreenTurningOff()
    }

    override fun onTerminate() {
        compositeDisposable.disposeAndReset()
        super.onTerminate()
    }

    private fun listenForForeground() {
        registerActivityLifecycleCallbacks(object : ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity?) {
                // This guard keeps repeated resumes while already in the foreground from emitting
                // duplicate events.
                if (isBackground) {
                    isBackground = false
                    foregroundState.accept(ForegroundStateEvent.InForegroundEvent())
                }
            }

            override fun onActivityStopped(activity: Activity?) {}

            override fun onActivityStarted(activity: Activity?) {}

            override fun onActivitySaveInstanceState(activity: Activity?, outState: Bundle?) {}

            override fun onActivityDestroyed(activity: Activity?) {}

            override fun onActivityCreated(activity: Activity?, savedInstanceState: Bundle?) {}

            override fun onActivityPaused(activity: Activity?) {}

        })
    }

    private fun listenForScreenTurningOff() {
        registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context?, intent: Intent?) {
                // Unlike the resume path, there is no guard here, so a screen-off while already in
                // the background emits another background event.
                isBackground = true
                foregroundState.accept(ForegroundStateEvent.InBackgroundEvent())
            }
        }, IntentFilter(Intent.ACTION_SCREEN_OFF))
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            isBackground = true
            foregroundState.accept(ForegroundStateEvent.InBackgroundEvent())
        }
    }

    fun getAppVersion(): Int {
        try {
            return packageManager.getPackageInfo(packageName, 0).versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            // Failing to find the app's own package is treated as fatal.
            throw RuntimeException("Could not get package name: $e")
        }

    }
}
