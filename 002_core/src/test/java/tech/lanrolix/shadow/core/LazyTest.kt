/*
 * Counts initializer runs and checks disposal for the core lazy helpers: resettable lazies and
 * their managers, a reusable composite disposable, and per-instance property lazies.
 */
package tech.lanrolix.shadow.core

import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.lanrolix.shadow.core.utils.LazyDisposableManager
import tech.lanrolix.shadow.core.utils.PropertyLazy
import tech.lanrolix.shadow.core.utils.ResettableCompositeDisposable
import tech.lanrolix.shadow.core.utils.ResettableLazyManager
import tech.lanrolix.shadow.core.utils.SynchronizedPropertyLazy
import tech.lanrolix.shadow.core.utils.lazyFinder
import tech.lanrolix.shadow.core.utils.resettableLazy

class LazyTest {

    @Test
    fun resettableLazyRunsAgainAfterItsManagerResets() {
        val beforeReset = mutableListOf<Int>()
        // The listener records the size of what it receives when a reset starts, and the expected
        // [1] matches the single lazy bound to this manager.
        val manager = ResettableLazyManager().addPreResetListener { beforeReset += it.size; false }
        var builds = 0
        // Reads of 1 and 1 show the value is cached, and after the reset the next read rebuilds it
        // to 2.
        val value by resettableLazy(manager) { ++builds }

        assertEquals(1, value)
        assertEquals(1, value)
        manager.reset()
        assertEquals(listOf(1), beforeReset)
        assertEquals(2, value)
    }

    @Test
    fun disposableManagerDisposesWhatItsLaziesHold() {
        val beforeReset = mutableListOf<Int>()
        val manager = LazyDisposableManager()
        manager.addPreResetListener { beforeReset += it.size; false }
        // Each build makes a new Disposable, so the reset disposes the first one and the next read
        // yields a fresh, live one.
        val held by resettableLazy(manager) { Disposables.empty() }
        val first = held

        manager.reset()
        assertEquals(listOf(1), beforeReset)
        assertTrue(first.isDisposed)
        assertFalse(held.isDisposed)
    }

    @Test
    fun compositeDisposesAndStaysUsable() {
        val composite = ResettableCompositeDisposable()
        val before = Disposables.empty()
        composite.add(before)
        // A plain CompositeDisposable disposes anything added after dispose, but this one must
        // keep later additions undisposed.
        composite.disposeAndReset()
        assertTrue(before.isDisposed)

        val after = Disposables.empty()
        composite.addAll(after)
        assertFalse(after.isDisposed)
    }

    class Holder(val context: String?) {
        var reads = 0
        /**
         * Each initializer bumps reads, so three after six reads proves each one ran once, even
         * the one returning null.
         */
        val nothing by PropertyLazy<Holder, String?> { _, _ -> reads++; null }
        val name by SynchronizedPropertyLazy<Holder, String> { _, property -> reads++; property.name }
        val length by lazyFinder<Holder, Int, String?>({ reads++; it!!.length }, { it.context })
    }

    @Test
    fun propertyLaziesComputeOncePerInstance() {
        val holder = Holder("abc")
        assertNull(holder.nothing)
        assertNull(holder.nothing)
        assertEquals("name", holder.name)
        assertEquals("name", holder.name)
        assertEquals(3, holder.length)
        assertEquals(3, holder.length)
        assertEquals(3, holder.reads)

        val noContext = Holder(null)
        // A null context must surface as an IllegalStateException with this message, not as an NPE
        // from !!.
        val failure = runCatching { noContext.length }.exceptionOrNull()
        assertEquals("context is required but was null", (failure as IllegalStateException).message)
    }
}
