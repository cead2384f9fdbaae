/*
 * Checks under Robolectric that the activity base class has its layout in place by the time
 * onSetup runs. It also checks that watch delivers each item on the main looper and drops its
 * subscription when the activity is destroyed. WatchingActivity records what it found during
 * setup, and pairs each delivered value with whether it arrived on the main thread. The single
 * test drives it in a fixed order: setup, an emission from a background thread, a main-looper
 * idle, then destroy.
 */
package tech.lanrolix.shadow.android

import android.os.Bundle
import android.os.Looper
import android.view.View
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.common.ShadowActivity
import kotlin.concurrent.thread

class WatchingActivity : ShadowActivity() {
    var contentAtSetup: View? = null
    val seen = mutableListOf<Pair<Int, Boolean>>()

    override fun getLayoutResource() = R.layout.shadow_base_fragment

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the theme applies to whatever the base class inflates
        // there.
        setTheme(R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
    }

    override fun onSetup(savedInstanceState: Bundle?) {
        // Read inside onSetup, so a non-null view shows the layout was already set when onSetup
        // ran, which the test asserts.
        contentAtSetup = findViewById(R.id.content)
    }

    /**
     * Each value is stored with true only if the callback ran on the main looper's thread.
     */
    fun watchOnMainThread(source: Observable<Int>) = source.watch { seen += it to (Looper.myLooper() == Looper.getMainLooper()) }
}

@RunWith(RobolectricTestRunner::class)
class ActivityTest {

    @Test
    fun layoutIsSetBeforeSetupAndWatchDeliversOnMain() {
        val controller = Robolectric.buildActivity(WatchingActivity::class.java).setup()
        val activity = controller.get()
        assertTrue(activity.contentAtSetup != null)

        val source = PublishSubject.create<Int>()
        activity.watchOnMainThread(source)
        // onNext runs on a background thread, and join makes sure the emission has happened before
        // the next assertion. The still-empty list then shows the delivery was posted rather than
        // run inline.
        thread { source.onNext(1) }.join()
        assertEquals(emptyList<Pair<Int, Boolean>>(), activity.seen)
        // Running the queued main-looper work delivers the value, now paired with true.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1 to true), activity.seen)
        controller.destroy()
        // No observers remain after destroy, so the watch subscription is tied to the activity's
        // lifecycle.
        assertFalse(source.hasObservers())
    }
}
