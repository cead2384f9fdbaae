/*
 * Checks the PrefsContainer delegates: defaults, round trips for each supported type, custom keys,
 * transformers, nullable strings, change callbacks, clear, and errors for unsupported types.
 * TestPrefs stores everything in the "test_prefs" namespace with MODE_PRIVATE. DateTransformer
 * turns a Date into the text of its millisecond count and back. PrefsManager.init runs in the test
 * class's init, before any container is created, because containers open their preferences through
 * the context it stores.
 */
package tech.lanrolix.shadow.android

import android.content.Context
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.lanrolix.shadow.android.utils.PreferenceTransformer
import tech.lanrolix.shadow.android.utils.PrefsContainer
import tech.lanrolix.shadow.android.utils.PrefsManager
import tech.lanrolix.shadow.android.utils.ShadowPrefs

class DateTransformer : PreferenceTransformer<Date> {
    /**
     * Text that isn't a number decodes to null, which makes SharedPref fall back to its default,
     * as the "garbage" test checks.
     */
    override fun decode(value: String?) = value?.toLongOrNull()?.let(::Date)
    /**
     * E.g. Date(99) is stored as "99", which the first test reads back from the raw preferences.
     */
    override fun encode(value: Date?) = value?.time?.toString()
}

class TestPrefs : PrefsContainer("test_prefs", Context.MODE_PRIVATE) {
    val changes = mutableListOf<Int>()
    var flag by SharedPref(false)
    var ratio by SharedPref(0.5f)
    /**
     * onChange gets the new value; only count's write of 5 is expected to be recorded.
     */
    var count by SharedPref(1, onChange = { changes += it })
    var big by SharedPref(2L)
    /**
     * Stored under "custom" instead of the property name; date has no key and is stored under
     * "date".
     */
    var name by SharedPref("none", key = "custom")
    var date by SharedPref(Date(0), transformer = DateTransformer())
    var note by NullableStringPref()
    /**
     * Double is not a supported type, so both reading and writing are expected to throw
     * UnsupportedOperationException.
     */
    var unsupported by SharedPref(1.0)
}

@RunWith(RobolectricTestRunner::class)
class PrefsTest {
    private val app = RuntimeEnvironment.getApplication()

    init {
        PrefsManager.init(app)
    }

    @Test
    fun containersStoreEachTypeInTheirNamespace() {
        val prefs = TestPrefs()
        assertEquals(listOf(false, 0.5f, 1, 2L, "none", Date(0), null), prefs.run { listOf(flag, ratio, count, big, name, date, note) })
        prefs.flag = true
        prefs.ratio = 1.5f
        prefs.count = 5
        prefs.big = 6L
        prefs.name = "set"
        prefs.date = Date(99)
        prefs.note = "note"
        // A new TestPrefs reads the same values, so they live in shared preferences, not in the
        // object.
        assertEquals(listOf(true, 1.5f, 5, 6L, "set", Date(99), "note"), TestPrefs().run { listOf(flag, ratio, count, big, name, date, note) })
        assertEquals(listOf(5), prefs.changes)
        val stored = app.getSharedPreferences("test_prefs", Context.MODE_PRIVATE)
        assertEquals(listOf<Any?>("set", "99"), listOf(stored.getString("custom", null), stored.getString("date", null)))

        prefs.note = null
        assertNull(prefs.note)
        // clear is expected to remove stored values, so count goes back to its default of 1.
        prefs.clear()
        assertEquals(1, prefs.count)

        // ShadowPrefs is an app-wide container that is expected to work once PrefsManager.init has
        // run.
        ShadowPrefs.rxBusLogging = true
        assertEquals(true, ShadowPrefs.rxBusLogging)
    }

    @Test
    fun unsupportedTypesThrowAndUndecodableValuesGiveTheDefault() {
        val prefs = TestPrefs()
        assertEquals(UnsupportedOperationException::class.java, runCatching { prefs.unsupported }.exceptionOrNull()?.javaClass)
        assertEquals(UnsupportedOperationException::class.java, runCatching { prefs.unsupported = 2.0 }.exceptionOrNull()?.javaClass)
        app.getSharedPreferences("test_prefs", Context.MODE_PRIVATE).edit().putString("date", "garbage").commit()
        assertEquals(Date(0), prefs.date)
    }
}
