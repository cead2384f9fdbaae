/*
 * Tests the recycler adapters without a RecyclerView. Rows are made and bound by calling
 * createViewHolder and bindViewHolder directly against a plain FrameLayout parent, and
 * notifications are caught with an AdapterDataObserver. Three adapters are covered: one with a
 * single row layout, one that picks a layout per item, and one that inserts header rows between
 * sections. Each is first put through the progress, empty and error states. The last test checks
 * that a diff of Diffable lists is computed off the main thread and delivered on it. bound and
 * diffThread are file-level records written by the holders and Item.
 */
package tech.lanrolix.shadow.android

import android.os.Looper
import android.support.v7.util.DiffUtil
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.FrameLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.recycler.BindableViewHolder
import tech.lanrolix.shadow.android.recycler.InteractiveBindableViewHolder
import tech.lanrolix.shadow.android.recycler.InteractiveValueViewHolder
import tech.lanrolix.shadow.android.recycler.MultiViewRecycler
import tech.lanrolix.shadow.android.recycler.RecyclerStateHandler
import tech.lanrolix.shadow.android.recycler.RecyclerStateHandler.Companion.EMPTY
import tech.lanrolix.shadow.android.recycler.RecyclerStateHandler.Companion.ERROR
import tech.lanrolix.shadow.android.recycler.RecyclerStateHandler.Companion.PROGRESS
import tech.lanrolix.shadow.android.recycler.RelayInteractor.ClickEvent
import tech.lanrolix.shadow.android.recycler.RelayInteractor.DataClickEvent
import tech.lanrolix.shadow.android.recycler.SectionedRecyclerAdapter
import tech.lanrolix.shadow.android.recycler.SimpleRecycleAdapter
import tech.lanrolix.shadow.android.recycler.ValueViewHolder
import tech.lanrolix.shadow.android.utils.BaseDiffable
import tech.lanrolix.shadow.android.utils.Diffable

/**
 * Every bound value, in order; shared by all tests, so the test class's init clears it.
 */
val bound = mutableListOf<String>()

class ClickRow(view: View) : InteractiveValueViewHolder<String>(view) {
    override fun onBind(data: String, eventListener: (Any) -> Unit) {
        bound += data
        // Binding sends a DataClickEvent at once, so every bind of a ClickRow shows up in
        // observeEvents.
        eventListener(DataClickEvent(itemView, data))
    }
}

class ValueRow(view: View) : ValueViewHolder<String>(view) {
    override fun onBind(data: String) {
        bound += data
    }
}

var diffThread: Thread? = null

data class Item(val id: Int, val text: String) : Diffable {
    override fun sameItem(newItem: Any): Boolean {
        // Records the thread the diff runs its comparisons on, later checked to differ from the
        // test thread.
        diffThread = Thread.currentThread()
        return newItem is Item && newItem.id == id
    }
    /**
     * Uses data-class equals, so Item(1, "a") and Item(1, "A") are the same item with changed
     * data.
     */
    override fun sameData(newItem: Any) = newItem == this
}

@RunWith(RobolectricTestRunner::class)
class RecyclerTest {
    private val parent = FrameLayout(RuntimeEnvironment.getApplication())
    private val stateLayout = R.layout.default_recycler_state

    init {
        bound.clear()
    }

    /**
     * Builds and binds the row at position without any layout pass; its view type picks the
     * holder.
     */
    private fun RecyclerView.Adapter<RecyclerView.ViewHolder>.showRow(position: Int): RecyclerView.ViewHolder =
            createViewHolder(parent, getItemViewType(position)).also { bindViewHolder(it, position) }

    /**
     * Registers an observer and returns the list it fills, so only notifications after this call
     * are recorded.
     */
    private fun RecyclerView.Adapter<*>.changes() = mutableListOf<String>().also { changes ->
        registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() { changes += "all" }
            override fun onItemRangeChanged(start: Int, count: Int) { changes += "changed $start" }
            override fun onItemRangeInserted(start: Int, count: Int) { changes += "inserted $start" }
            override fun onItemRangeRemoved(start: Int, count: Int) { changes += "removed $start" }
        })
    }

    /**
     * Each state must show as one row of the state layout, bound by a BindableViewHolder.
     */
    private fun RecyclerView.Adapter<RecyclerView.ViewHolder>.assertStateRows(setState: (String) -> Unit) {
        for (state in listOf(PROGRESS, EMPTY, ERROR)) {
            setState(state)
            assertEquals(1, itemCount)
            assertEquals(stateLayout, getItemViewType(0))
            assertTrue(showRow(0) is BindableViewHolder)
        }
    }

    @Test
    fun simpleAdapterShowsStatesThenItsElements() {
        val adapter = SimpleRecycleAdapter<String>(android.R.layout.simple_list_item_1 to ::ClickRow)
        val events = adapter.observeEvents().test()
        adapter.setupState(RecyclerStateHandler())
        adapter.assertStateRows(adapter::setState)

        adapter.setDataAndState(mutableListOf())
        // From empty data, one added element gives one row; binding it records "a" and emits its
        // click event.
        adapter.addElement("a")
        assertEquals(1, adapter.itemCount)
        val row = adapter.showRow(0)
        assertEquals(listOf("a"), bound)
        events.assertValue(DataClickEvent(row.itemView, "a"))

        adapter.setDataAndState(mutableListOf())
        adapter.addElementAtPos("b", 0)
        // Element rows of the single-layout adapter use view type 0, while state rows use the
        // state layout id.
        assertEquals(0, adapter.getItemViewType(0))
        val changes = adapter.changes()
        adapter.setDataAndState(mutableListOf("c"))
        // Replacing the data is expected to notify one full change rather than ranges.
        assertEquals(listOf("all"), changes)
    }

    @Test
    fun multiViewRecyclerBindsEachKindOfHolder() {
        val layouts = listOf(android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_2, android.R.layout.simple_list_item_checked)
        val holders = hashMapOf<Int, (View) -> RecyclerView.ViewHolder>(
                layouts[0] to ::ClickRow,
                layouts[1] to ::ValueRow,
                layouts[2] to { view ->
                    object : InteractiveBindableViewHolder(view) {
                        override fun onBind(eventListener: (Any) -> Unit) = eventListener(ClickEvent(itemView))
                    }
                })
        val kinds = listOf("click", "value", "button", "blank")
        // Maps each string to a layout by its index in kinds, e.g. "value" is index 1, so
        // simple_list_item_2 and a ValueRow. "blank" is not found, giving VIEWTYPE_EMPTY.
        val adapter = MultiViewRecycler<String>(holders, { position, data -> layouts.getOrElse(kinds.indexOf(data[position])) { MultiViewRecycler.VIEWTYPE_EMPTY } })
        val events = adapter.observeEvents().test()
        adapter.setupState(RecyclerStateHandler())
        adapter.assertStateRows(adapter::setState)

        adapter.data = kinds
        assertEquals(4, adapter.itemCount)
        val rows = kinds.indices.map { adapter.showRow(it) }
        // Only ClickRow and ValueRow add to bound; the empty-type row is a plain
        // BindableViewHolder and records nothing.
        assertEquals(listOf("click", "value"), bound)
        assertTrue(rows[3] is BindableViewHolder)
        // Events come from the click row and the anonymous holder, in binding order.
        events.assertValues(DataClickEvent(rows[0].itemView, "click"), ClickEvent(rows[2].itemView))
        val changes = adapter.changes()
        adapter.data = kinds.reversed()
        assertEquals(listOf("all"), changes)

        adapter.data = emptyList()
        // Empty data falls back to a single state row.
        assertEquals(stateLayout, adapter.getItemViewType(0))
    }

    @Test
    fun sectionedAdapterPlacesHeadersBeforeEachSection() {
        val adapter = SectionedRecyclerAdapter<String>(android.R.layout.simple_list_item_1 to ::ValueRow,
                android.R.layout.simple_list_item_2 to ::ClickRow, { previous, next -> previous[0] != next[0] })
        val events = adapter.observeEvents().test()
        val changes = adapter.changes()
        adapter.setDataAndState(emptyList())
        // Even before setupState, setting empty data gives one full-change notification.
        assertEquals(listOf("all"), changes)
        adapter.setupState(RecyclerStateHandler())
        adapter.assertStateRows(adapter::setState)

        adapter.setDataAndState(listOf("apple", "avocado", "banana", "cherry"))
        // Three sections ("a", "b", "c") plus four items: headers at 0, 3 and 5 with apple,
        // avocado, banana and cherry in between, 7 rows.
        assertEquals(7, adapter.itemCount)
        assertEquals(listOf(0, 3, 5), (0 until 7).filter { adapter.isHeaderOnPosition(it) })
        assertEquals(SectionedRecyclerAdapter.VIEW_TYPE_HEADER, adapter.getItemViewType(3))
        (0 until 7).forEach { adapter.showRow(it) }
        // Headers are bound with their section's first item, so apple, banana and cherry each
        // appear twice.
        assertEquals(listOf("apple", "apple", "avocado", "banana", "banana", "cherry", "cherry"), bound)
        // Headers use ClickRow, the second pair, so the three headers give three events.
        assertEquals(3, events.valueCount())

        val grid = GridLayoutManager(parent.context, 3)
        adapter.setGridLayoutManager(grid)
        // With 3 spans a header fills the row and an item takes one span: positions 0 to 3 are
        // header, apple, avocado, header.
        assertEquals(listOf(3, 1, 1, 3), (0..3).map { grid.spanSizeLookup.getSpanSize(it) })
        adapter.setState(PROGRESS)
        // Setting a state replaces the sectioned rows with the state row.
        assertEquals(stateLayout, adapter.getItemViewType(0))

        adapter.setDataAndState(emptyList())
        assertEquals(1, adapter.itemCount)
        // Empty data leaves one state row and no headers.
        assertEquals(0, adapter.getHeaderCount())
    }

    @Test
    fun diffResultArrivesOnMainAndUpdatesTheAdapter() {
        val old = listOf<Diffable>(Item(1, "a"), Item(2, "b"), Item(3, "c"))
        // Against the old list, item 1 changes text, item 2 is removed and item 4 is new.
        val new = listOf<Diffable>(Item(1, "A"), Item(3, "c"), Item(4, "d"))
        val adapter = SimpleRecycleAdapter(android.R.layout.simple_list_item_1 to ::ValueRow, old.toMutableList())

        var onMain = false
        var result: DiffUtil.DiffResult? = null
        BaseDiffable().getDiffObservable(old, new).subscribe { diff ->
            onMain = Looper.myLooper() == Looper.getMainLooper()
            result = diff
        }
        // The diff is computed elsewhere and posted to the main looper, so the main looper is run
        // until it arrives.
        idleMainUntil { result != null }
        assertTrue(onMain && diffThread != Thread.currentThread())
        // The adapter gets the new list before the updates are dispatched, so the notifications
        // match its contents.
        adapter.setDataAndState(new.toMutableList())
        val changes = adapter.changes()
        result!!.dispatchUpdatesTo(adapter)
        // Sorted so the check does not depend on the order DiffUtil dispatches in.
        assertEquals(listOf("changed 0", "inserted 3", "removed 1"), changes.sorted())
    }
}
