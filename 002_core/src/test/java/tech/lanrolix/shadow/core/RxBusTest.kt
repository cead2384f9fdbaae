/*
 * Checks that AbstractRxBus delivers only values accepted after subscribing, to each subscriber,
 * and reports no observers once all are disposed.
 */
package tech.lanrolix.shadow.core

import io.reactivex.disposables.CompositeDisposable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import tech.lanrolix.shadow.core.common.AbstractRxBus

class RxBusTest {

    @Test
    fun subscribersGetWhatIsAcceptedAfterSubscribing() {
        val bus = object : AbstractRxBus() {}
        // Accepted with no observers, "before" is expected to be dropped, not replayed.
        bus.accept("before")
        assertFalse(bus.hasObservers())

        val container = CompositeDisposable()
        val received = mutableListOf<Any>()
        // The subscription joins container, so disposing container unsubscribes it.
        bus.subscribe(container) { received += it }
        val observer = bus.observable().test()
        assertTrue(bus.hasObservers())

        bus.accept("after")
        assertEquals(listOf<Any>("after"), received)
        observer.assertValues("after")

        container.dispose()
        observer.dispose()
        assertFalse(bus.hasObservers())
    }
}
