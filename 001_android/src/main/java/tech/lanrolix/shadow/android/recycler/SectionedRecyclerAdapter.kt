/*
 * Shows a list in a RecyclerView either as items with header rows placed between groups, or as a
 * single row for the current state. initSubheaderPositions turns shouldPlaceHeader results into
 * adapter positions of headers. The position helpers map an adapter position back to a data index
 * by subtracting the headers above it. Once setupState attaches a RecyclerStateHandler, its
 * current state supplies the view type, layout and holder. Bound holders receive the interactor's
 * relay action, so their events reach observeEvents subscribers.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

open class SectionedRecyclerAdapter<V>
(
        val createElement: Pair<Int, (View) -> RecyclerView.ViewHolder>,
        val createHeader: Pair<Int, (View) -> RecyclerView.ViewHolder>,
        val shouldPlaceHeader: (V, V) -> Boolean,
        init_data: List<V> = ArrayList()
) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed to interactive holders through relayAction in onBindViewHolder.
     */
    protected val interactor  by lazy { RelayInteractor() }


    fun observeEvents() = interactor.observeEvents()


    companion object {
        val VIEW_TYPE_HEADER = -10
    }


    /**
     * Assigning data alone leaves headers stale; initSubheaderPositions must run afterwards, as
     * setDataAndState does.
     */
    var data: List<V> = init_data

    /**
     * Adapter positions of header rows, ascending because they are appended in data order.
     */
    protected val subheaderPositions: MutableList<Int> = ArrayList()
    protected var recyclerStateHandler: RecyclerStateHandler? = null

    /**
     * With a state handler that has a state, every row takes that state's id as its view type;
     * headers show only with the data.
     */
    override fun getItemViewType(position: Int): Int =
            if (recyclerStateHandler?.getState() == null && isHeaderOnPosition(position)) {
                VIEW_TYPE_HEADER
            } else {
                this.recyclerStateHandler?.getState()?.let {
                    return it.id
                }
                super.getItemViewType(position)
            }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The holder's type picks the bind call; data holders get the item at the adapter position
        // minus the headers above it.
        when (holder) {
            is EmptyBinder -> holder.onBind()
            is InteractiveEmptyBinder -> holder.onBind(interactor.relayAction)
            is InteractiveDataBinder<*> -> (holder as InteractiveDataBinder<V>).onBind(data[getItemPositionForViewHolder(position)], interactor.relayAction)
            is DataBinder<*> -> (holder as DataBinder<V>).onBind(data[getItemPositionForViewHolder(position)])
        }
    }

    // Only the loaded state shows the data; every other state shows a single item
    override fun getItemCount(): Int =
            if (recyclerStateHandler != null && recyclerStateHandler!!.currentState != RecyclerStateHandler.LOADED) 1
            else data.size + subheaderPositions.size


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(resolveResource(viewType), parent, false)
        return resolveHolder(v, viewType)
    }

    /**
     * A state's id also serves as the layout resource to inflate.
     */
    protected open fun resolveResource(viewType: Int): Int {
        return if (viewType == VIEW_TYPE_HEADER) {
            this.createHeader.first
        } else recyclerStateHandler?.getState()?.id ?: createElement.first
    }

    protected open fun resolveHolder(v: View, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_HEADER) {
            createHeader.second.invoke(v)
        } else recyclerStateHandler?.getState()?.binder?.invoke(v) ?: createElement.second.invoke(v)
    }

    /**
     * Scans every header; with headers [0, 3, 6] and position 4 it counts 2.
     */
    protected fun subheadersBeforePosition(position: Int): Int {
        return subheaderPositions.filter { it < position }.size
    }

    /**
     * For example, position 4 with headers [0, 3, 6] maps to data index 2.
     */
    protected fun getItemPositionForViewHolder(viewHolderPosition: Int): Int {
        return viewHolderPosition - subheadersBeforePosition(viewHolderPosition)
    }

    fun isHeaderOnPosition(position: Int): Boolean {
        return subheaderPositions.contains(position)
    }

    fun getHeaderCount(): Int {
        return subheaderPositions.size
    }

    fun setGridLayoutManager(gridLayoutManager: GridLayoutManager) {
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // Headers fill the whole row; every other row takes one span.
            override fun getSpanSize(position: Int): Int = if (subheaderPositions.contains(position)) gridLayoutManager.spanCount else 1
        }
    }

    fun initSubheaderPositions() {
        subheaderPositions.clear()
        // Empty data leaves no headers.
        if (data.isNotEmpty()) {
            // The first item always gets a header at 0; each later header lands at its data index
            // plus the headers already added, so data [a, a, b, b, c] grouped by letter gives [0,
            // 3, 6] and eight rows.
            subheaderPositions.add(0)
            (1 until data.size)
                    .filter { shouldPlaceHeader(data[it - 1], data[it]) }
                    .forEach { subheaderPositions.add(it + subheaderPositions.size) }
        }
        // Notifies even when the list is empty.
        notifyDataSetChanged()
    }

    fun setState(state: String) {
        recyclerStateHandler?.currentState = state
    }

    fun setupState(stateHandler: RecyclerStateHandler, state: String = RecyclerStateHandler.PROGRESS) {
        recyclerStateHandler = stateHandler
        recyclerStateHandler?.attachToAdapter(this)
        // The default state is PROGRESS, so only one state row shows until the state becomes
        // LOADED.
        recyclerStateHandler?.currentState = state
    }

    fun setDataAndState(new_data: List<V>) {
        data = new_data
        // An empty list switches to EMPTY and any other list to LOADED; without a handler, only
        // the headers are rebuilt.
        val state = if (data.isEmpty()) RecyclerStateHandler.EMPTY else RecyclerStateHandler.LOADED
        if (recyclerStateHandler?.currentState != state)
            recyclerStateHandler?.currentState = state
        initSubheaderPositions()
    }
}
