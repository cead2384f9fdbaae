/*
 * Exercises the application base class in four areas. It checks that upgraded fires once per
 * version-code change and that activity lifecycle, screen-off and memory trims produce foreground
 * and background events. It also checks that terminating disposes the shared composite. TestApp
 * records each version passed to upgraded and exposes the protected compositeDisposable through
 * held. All tests use the one Robolectric application set by @Config, so values stored in
 * preferences, such as the app version, carry from one onCreate call to the next.
 */
package tech.lanrolix.shadow.android

import android.app.Activity
import android.content.ComponentCallbacks2.TRIM_MEMORY_BACKGROUND
import android.content.ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN
import android.content.Intent
import android.os.Looper
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import tech.lanrolix.shadow.android.common.ShadowCoreApp
import tech.lanrolix.shadow.android.utils.ShadowPrefs

class TestApp : ShadowCoreApp() {
    val upgrades = mutableListOf<Int>()

    override fun upgraded(new_version: Int) {
        upgrades += new_version
    }

    fun held() = compositeDisposable
}

@RunWith(RobolectricTestRunner::class)
@Config(application = TestApp::class)
class AppTest {
    private val app = RuntimeEnvironment.getApplication() as TestApp

    @Test
    fun upgradedRunsOncePerVersionChange() {
        // The package manager now reports version code 7, so the next onCreate sees a version
        // different from the stored one.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionCode = 7
        app.upgrades.clear()
        app.onCreate()
        // The second onCreate sees the same version code and must not call upgraded again, so the
        // list holds 7 exactly once.
        app.onCreate()
        assertEquals(listOf(7), app.upgrades)
        assertEquals(7, ShadowPrefs.appVersion)
        assertEquals(7, app.currentAppVersion)
    }

    @Test
    fun foregroundAndBackgroundAreReported() {
        // Events are mapped to class names so the whole sequence can be compared as strings.
        val events = app.foregroundState.map { it.javaClass.simpleName }.test()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        // Setup and this resume both put the activity in front, yet only one InForegroundEvent is
        // expected before the screen turns off.
        activity.pause().resume()
        assertEquals(false, app.isBackground)

        // The broadcast is only handled once the main looper is idled on the next line.
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF))
        shadowOf(Looper.getMainLooper()).idle()
        activity.pause().resume()
        app.onTrimMemory(TRIM_MEMORY_BACKGROUND)
        app.onTrimMemory(TRIM_MEMORY_UI_HIDDEN)
        // The expected events strictly alternate, so the two trim calls together are expected to
        // yield a single background event.
        events.assertValues("InForegroundEvent", "InBackgroundEvent", "InForegroundEvent", "InBackgroundEvent")
        assertTrue(app.isBackground)
    }

    @Test
    fun terminateDisposes() {
        val held = Disposables.empty()
        // held reaches the protected composite; onTerminate is expected to dispose everything
        // added to it.
        app.held().add(held)
        app.onTerminate()
        assertTrue(held.isDisposed)
    }
}
