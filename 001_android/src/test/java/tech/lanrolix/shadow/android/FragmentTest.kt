/*
 * Drives the fragment base classes under Robolectric. It covers adding, switching and popping
 * fragments in the host's default container, and routing back presses. It also covers building the
 * view, carrying state across recreation, showing snackbars and ending watch subscriptions with
 * the fragment's view or the activity. HostActivity supplies the layout and container id. Page
 * counts its setups, decides whether it handles back, and exposes loaded, objectArgs and content
 * through state. Tests call executePendingTransactions wherever an assertion needs a commit to
 * have been applied.
 */
package tech.lanrolix.shadow.android

import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentTransaction.TRANSIT_FRAGMENT_FADE
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.TextView
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.fragment.ShadowFragment
import tech.lanrolix.shadow.android.fragment.ShadowFragmentActivity
import tech.lanrolix.shadow.android.fragment.withManager

class HostActivity : ShadowFragmentActivity() {
    override val layoutResource = R.layout.shadow_base_fragment
    override val defaultFragContainer = R.id.content

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.Theme_AppCompat)
        super.onCreate(savedInstanceState)
    }

    override fun onSetup(savedInstanceState: Bundle?) {}
    fun watchSubject(subject: PublishSubject<Int>) = subject.watch { }
}

class Page : ShadowFragment() {
    override val layoutResource = R.layout.default_recycler_state
    var setups = 0
    var handlesBack = false
    var restored: Any? = null
    var instance: Any? = "instance"

    override fun onSetup(savedInstanceState: Bundle?) {
        setups++
    }

    override fun onBackPressed() = handlesBack
    override fun saveInstanceData() = instance
    override fun loadInstanceData(instance: Any?) {
        restored = instance
    }

    fun markLoaded() {
        loaded = true
    }

    fun state() = Triple(loaded, objectArgs, content)
    fun watchSubject(subject: PublishSubject<Int>) = subject.watch { }
}

@RunWith(RobolectricTestRunner::class)
class FragmentTest {
    /**
     * JUnit makes a new instance per test, so each test gets a freshly built and set-up activity.
     */
    private val controller = Robolectric.buildActivity(HostActivity::class.java).setup()
    private val activity get() = controller.get()
    private val manager get() = activity.supportFragmentManager

    /**
     * The fragment currently held by the default container, R.id.content.
     */
    private fun shown() = manager.findFragmentById(R.id.content)

    @Test
    fun fragmentsAreAddedSwitchedAndPopped() {
        val first = Page()
        val second = Page()
        activity.addFragment(first)
        manager.executePendingTransactions()
        assertSame(first, shown())
        // Adding through the activity is expected to give the new view an animation.
        assertNotNull(first.view!!.animation)

        first.switchFragment(second)
        manager.executePendingTransactions()
        assertSame(second, shown())
        // switchFragment replaces rather than stacks, so the first page is no longer added.
        assertFalse(first.isAdded)

        // No executePendingTransactions follows, so the pop is expected to take effect at once.
        second.popFragment()
        assertSame(first, shown())

        val switched = Page()
        // withManager(activity) uses the activity's manager and its default container.
        switched.withManager(activity).switchFragment()
        manager.executePendingTransactions()
        val faded = Page()
        // Explicit manager, container and a fade transit; the added view's animation is then
        // expected to be an AlphaAnimation.
        faded.withManager(manager, R.id.content).withTransition(TRANSIT_FRAGMENT_FADE).addFragment()
        manager.executePendingTransactions()
        assertTrue(faded.view!!.animation is AlphaAnimation)
        // Back-stack count traced: add first 1, switch to second 2, pop 1, switch 2, add faded 3.
        assertEquals(3, manager.backStackEntryCount)
        // Called on first even though faded is on top; the top entry, the faded add, is popped,
        // leaving switched shown.
        first.popFragment(R.id.content)
        assertEquals(2, manager.backStackEntryCount)
        assertSame(switched, shown())
    }

    @Test
    fun backAsksTheTopFragmentFirst() {
        val page = Page()
        activity.addFragment(page)
        manager.executePendingTransactions()

        // With handlesBack true the fragment consumes the press, so the back stack keeps its one
        // entry.
        page.handlesBack = true
        activity.onBackPressed()
        assertEquals(1, manager.backStackEntryCount)

        // forceBackPressed skips asking the fragment and pops the entry, without finishing the
        // activity.
        activity.forceBackPressed()
        assertEquals(0, manager.backStackEntryCount)
        assertFalse(activity.isFinishing)
        // Lets two seconds of main-looper time pass before the next press, which the test expects
        // to finish the activity once the back stack is empty.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))

        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun fragmentBuildsItsViewAndKeepsStateAcrossRecreation() {
        val page = Page()
        val arg = Any()
        // The object itself is stored rather than a Bundle copy, as assertSame after recreation
        // shows.
        page.setObjectArgs("arg" to arg)
        activity.addFragment(page)
        manager.executePendingTransactions()
        // Set after the add, so reading true after recreation shows loaded is carried over.
        page.markLoaded()
        assertEquals(1, page.setups)
        // content is expected to hold exactly the one inflated layout child.
        assertEquals(1, page.state().third.childCount)
        shadowOf(Looper.getMainLooper()).idle()
        // After idling, the activity is expected to request portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.requestedOrientation)

        // Recreation builds a new Page; loaded, objectArgs and the value from saveInstanceData are
        // expected to reach it, the last through loadInstanceData.
        controller.recreate()
        val restored = shown() as Page
        assertTrue(restored !== page)
        assertEquals(true, restored.state().first)
        assertSame(arg, restored.state().second["arg"])
        assertEquals("instance", restored.restored)

        // With no instance data saved, objectArgs must still survive the next recreation.
        restored.instance = null
        controller.recreate()
        assertSame(arg, (shown() as Page).state().second["arg"])
        val saved = Bundle().also { controller.saveInstanceState(it) }
        // Restoring from the same saved bundle twice must not throw.
        repeat(2) { Robolectric.buildActivity(HostActivity::class.java).setup(saved) }
    }

    @Test
    fun snackShowsTextAndWatchEndsWithTheView() {
        val page = Page()
        activity.addFragment(page)
        manager.executePendingTransactions()
        page.snack("hello")
        // The snackbar only appears once posted work on the main looper runs.
        shadowOf(Looper.getMainLooper()).idle()
        val text = activity.findViewById(R.id.snackbar_text) as TextView
        assertEquals("hello", text.text.toString())
        assertEquals(View.VISIBLE, text.visibility)

        val subject = PublishSubject.create<Int>()
        page.watchSubject(subject)
        assertTrue(subject.hasObservers())
        // Replacing the page removes its view, which is expected to end the page's watch
        // subscription.
        page.switchFragment(Page())
        manager.executePendingTransactions()
        assertFalse(subject.hasObservers())
        activity.watchSubject(subject)
        // The activity's own watch subscription is expected to end at destroy.
        controller.destroy()
        assertFalse(subject.hasObservers())
    }
}
