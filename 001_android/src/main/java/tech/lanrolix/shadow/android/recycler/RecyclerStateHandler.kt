/*
 * Tracks which placeholder row a list shows and keeps a layout-and-holder pair for the progress,
 * empty and error states. Setting currentState to a new value refreshes the attached adapter.
 * LOADED has no pair, so getState returns null for it and the adapter shows its data.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView

import tech.lanrolix.shadow.R

class RecyclerStateHandler(var progressState: RecyclerState = defaultState,
                           var emptyState: RecyclerState = defaultState,
                           var errorState: RecyclerState = defaultState) {

    var currentState: String = PROGRESS
        set(value) { if (field != value) {
            field = value
            adapter?.notifyDataSetChanged()
        }
        }

    private var adapter: RecyclerView.Adapter<*>? = null

    companion object {
        const val PROGRESS = "progress"
        const val ERROR = "error"
        const val EMPTY = "empty"
        const val LOADED = "loaded"
        /**
         * One shared instance fills every slot not given: the default layout with a holder that
         * binds nothing.
         */
        val defaultState: RecyclerState = RecyclerState(R.layout.default_recycler_state) {
            object : BindableViewHolder(it) {
                override fun onBind() {

                }
            }
        }
    }

    fun attachToAdapter(adapter: RecyclerView.Adapter<*>) {
        this.adapter = adapter
    }

    fun detachAdapter() {
        adapter = null
    }

    /**
     * These are member extensions, so a call needs a handler in scope as dispatch receiver, and
     * each returns the receiver for chaining.
     */
    fun RecyclerStateHandler.setProgressState(state: RecyclerState) = this.apply { progressState = state }
    fun RecyclerStateHandler.setEmptyState(state: RecyclerState) = this.apply { emptyState = state }
    fun RecyclerStateHandler.setErrorState(state: RecyclerState) = this.apply { errorState = state }

    fun getState(state: String = currentState): RecyclerState? {
        return when (state) {
            PROGRESS -> progressState
            EMPTY -> emptyState
            ERROR -> errorState
            else -> null
        }
    }
}
