/*
 * Shows a list in a RecyclerView with several row kinds, or a single state row while an attached
 * RecyclerStateHandler is in a state other than LOADED. Item count, view type, inflated layout and
 * holder each ask the handler first, and a non-null state wins over the data. Binding picks a call
 * by the binder interface the holder implements.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.view.animation.LinearInterpolator

import io.reactivex.Observable

import tech.lanrolix.shadow.R

/**
 * Each holderTypes key is a value that viewType returns, and resolveResource also inflates that
 * value as a layout resource.
 */
open class MultiViewRecycler<T>(val holderTypes: HashMap<Int, (View) -> RecyclerView.ViewHolder>, val viewType: (Int, List<T>) -> Int, init_data: List<T> = ArrayList()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        //Reserved View Types
        val VIEWTYPE_EMPTY = R.id.viewtype_empty
    }

    //Animation
    private var isFirstOnly = true
    private var mDuration: Int = 300
    private var mInterpolator: Interpolator = LinearInterpolator()
    private var mLastPosition = -1
    ///Animation

    var data: List<T> = init_data
        set(value) {
            field = value
            // An empty list switches the adapter to its single empty-state row.
            val newState = if (value.isEmpty()) RecyclerStateHandler.EMPTY else RecyclerStateHandler.LOADED
            if (recyclerStateHandler?.currentState != newState)
                recyclerStateHandler?.currentState = newState
            // The handler notifies only on a state change, so new data is announced here.
            notifyDataSetChanged()
        }

    private var recyclerStateHandler: RecyclerStateHandler? = null

    /**
     * Interactive binders get its relay, and observeEvents exposes its events.
     */
    protected val interactor: RelayInteractor by lazy { RelayInteractor() }

    fun observeEvents(): Observable<Any> {
        return interactor.observeEvents()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // This reserved type gets a bare View and a holder that binds nothing, with no layout
        // inflated.
        if (viewType == VIEWTYPE_EMPTY) {
            return object : BindableViewHolder(View(parent.context)) {
                override fun onBind() {

                }
            }
        }
        val itemView = LayoutInflater.from(parent.context)
                .inflate(resolveResource(viewType), parent, false)
        return resolveHolder(itemView, viewType)
    }

    /**
     * The first interface that matches decides the call, and the casts to T are unchecked.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is EmptyBinder) {
            holder.onBind()
        } else if (holder is InteractiveEmptyBinder) {
            holder.onBind(interactor.relayAction)
        } else if (holder is InteractiveDataBinder<*>) {
            (holder as InteractiveDataBinder<T>).onBind(data[position], interactor.relayAction)
        } else if (holder is DataBinder<*>) {
            (holder as DataBinder<T>).onBind(data[position])
        }
    }

    override fun getItemViewType(position: Int): Int {
        // Example: with the handler in EMPTY, getItemCount is 1 and this returns emptyState.id,
        // which is then inflated and passed to emptyState.binder.
        val state = recyclerStateHandler?.getState()
        if (state != null) {
            return state.id
        }
        return viewType(position, data)
    }

    override fun getItemCount(): Int {
        val handler = recyclerStateHandler
        // Without a handler the list size is used.
        return if (handler != null && handler.currentState != RecyclerStateHandler.LOADED) 1 else data.size
    }

    fun setupState(stateHandler: RecyclerStateHandler, state: String = RecyclerStateHandler.PROGRESS) {
        recyclerStateHandler = stateHandler
        // Attaching first lets the assignment below notify this adapter.
        recyclerStateHandler?.attachToAdapter(this)
        recyclerStateHandler?.currentState = state
    }

    fun setState(state: String) {
        recyclerStateHandler?.currentState = state
    }

    private fun resolveResource(viewType: Int): Int {
        val state = recyclerStateHandler?.getState()
        if (state != null)
            return state.id
        return viewType
    }

    private fun resolveHolder(v: View, viewType: Int): RecyclerView.ViewHolder {
        val state = recyclerStateHandler?.getState()
        if (state != null)
            return state.binder(v)
        // A view type with no entry in holderTypes throws here.
        return holderTypes[viewType]!!.invoke(v)
    }
}
