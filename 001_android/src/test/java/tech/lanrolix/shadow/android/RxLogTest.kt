/*
 * Checks the ShadowLog level functions and the Rx helpers against Robolectric's log capture. Each
 * level must land at its priority with the caller prefix, with wtf landing at ASSERT, and a long
 * message must be split into writes of at most 4000 characters. watchOnMain must log an error and
 * dispose itself. observeMain must subscribe on the given scheduler and deliver on the main
 * thread. idleMainUntil is also used by RecyclerTest to wait for work posted from other threads.
 */
package tech.lanrolix.shadow.android

import android.os.Looper
import android.util.Log
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tech.lanrolix.shadow.android.common.observeMain
import tech.lanrolix.shadow.android.common.watchOnMain
import tech.lanrolix.shadow.android.utils.a
import tech.lanrolix.shadow.android.utils.d
import tech.lanrolix.shadow.android.utils.e
import tech.lanrolix.shadow.android.utils.i
import tech.lanrolix.shadow.android.utils.v
import tech.lanrolix.shadow.android.utils.w
import tech.lanrolix.shadow.android.utils.wtf
import org.robolectric.shadows.ShadowLog as RobolectricLog

/** Runs what other threads post to the main looper until done, for five seconds at most. */
fun idleMainUntil(done: () -> Boolean) {
    // After 5000 ms the loop gives up, so missing work ends in a failed assertion instead of a
    // hung test.
    val deadline = System.currentTimeMillis() + 5000
    while (!done() && System.currentTimeMillis() < deadline) {
        shadowOf(Looper.getMainLooper()).idle()
        // A short pause gives background threads time to post their work before the next idle.
        Thread.sleep(5)
    }
}

@RunWith(RobolectricTestRunner::class)
class RxLogTest {

    private fun logs(tag: String) = RobolectricLog.getLogsForTag(tag)

    @Test
    fun eachLevelReachesTheLogAtItsPriority() {
        v("m", "T")
        d("m", "T")
        i("m", "T")
        w("m", "T")
        e("m", "T", t = IllegalStateException("boom"))
        a("m", "T")
        wtf("m", "T")
        // wtf passes 8, which ShadowLog sends to Log.wtf; Robolectric records that at ASSERT.
        assertEquals(listOf(Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT, Log.ASSERT), logs("T").map { it.type })
        // The optional minus allows a negative line number, which StackTraceElement reports when
        // the line is unknown.
        val prefix = Regex("""\(.+:-?\d+\) \w+\(\) - m""")
        assertTrue(logs("T").all { prefix.containsMatchIn(it.msg) && it.msg.startsWith("(") })
        // Entry 4 is the e call, whose throwable is appended after the message as its stack trace.
        assertTrue(logs("T")[4].msg.contains("IllegalStateException: boom"))
    }

    @Test
    fun oneWriteIsBoundedByMaxLogLength() {
        // stack_trace is false, so the message is only the 9000 characters, split 4000 + 4000 +
        // 1000.
        d("x".repeat(9000), "Long", stack_trace = false)
        assertEquals(listOf(4000, 4000, 1000), logs("Long").map { it.msg.length })
    }

    @Test
    fun watchOnMainLogsAnErrorAndEndsTheStream() {
        val seen = mutableListOf<Int>()
        val source = PublishSubject.create<Int>()
        val watching = source.watchOnMain { seen += it }
        source.onNext(1)
        shadowOf(Looper.getMainLooper()).idle()
        source.onError(IllegalStateException("broken"))
        // Once the error has ended the stream, this value is never delivered.
        source.onNext(2)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(1), seen)
        assertTrue(watching.isDisposed)
        // The logged error is expected to carry "Error In Observable" plus the exception's
        // message.
        assertTrue(RobolectricLog.getLogs().any { it.type == Log.ERROR && it.msg.contains("Error In Observable") && it.msg.contains("broken") })
    }

    @Test
    fun observeMainSubscribesOnTheSchedulerAndDeliversOnMain() {
        val main = Looper.getMainLooper().thread
        val delivered = mutableListOf<Pair<Boolean, Boolean>>()
        // The first flag is true when the value was produced off the main thread; the second is
        // true when it was delivered on it.
        val record = { source: Thread -> delivered += (source != main) to (Thread.currentThread() == main) }
        Observable.fromCallable { Thread.currentThread() }.observeMain(Schedulers.single()).subscribe(record)
        Single.fromCallable { Thread.currentThread() }.observeMain(Schedulers.single()).subscribe(record)
        Maybe.fromCallable { Thread.currentThread() }.observeMain(Schedulers.single()).subscribe(record)
        // Each of the three sources delivers once, so the wait ends at three entries.
        idleMainUntil { delivered.size == 3 }
        assertEquals(List(3) { true to true }, delivered)
    }
}
