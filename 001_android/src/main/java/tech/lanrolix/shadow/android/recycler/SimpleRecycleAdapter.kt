package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import io.reactivex.Observable

/**
 * Implementation of recyclerView adapter based on abstractions of DataBinder and EmptyBinder class.
 * The main feature of implementation are:
 * 1. Combine work with data and empty state into one object
 * 2. Automatically switch state between loaded and not loaded
 * 3. Generic behavior. You can send any events to upstream using provided function.
 */
open class SimpleRecycleAdapter<V>(val createHolder: Pair<Int, (View) -> RecyclerView.ViewHolder>,
                                   init_data: MutableList<V> = mutableListOf()) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var data: MutableList<V> = init_data

    protected var recyclerStateHandler: RecyclerStateHandler? = null

    protected val interactor: RelayInteractor by lazy {
        RelayInteractor()
    }

    fun setDataAndState(new_data: MutableList<V>) {
        data = new_data
        when (data.isEmpty()) {
            true -> RecyclerStateHandler.EMPTY
            else -> RecyclerStateHandler.LOADED
        }.let {
            // Only switch the state when it actually changes
            if (recyclerStateHandler?.currentState != it) recyclerStateHandler?.currentState = it
        }
        // The handler notifies only on a state change, so new data is announced here.
        notifyDataSetChanged()
    }

    fun setState(state: String) {
        recyclerStateHandler?.currentState = state
    }

    fun setupState(stateHandler: RecyclerStateHandler, state: String = RecyclerStateHandler.PROGRESS) {
        recyclerStateHandler = stateHandler

        recyclerStateHandler?.attachToAdapter(adapter = this)
        recyclerStateHandler?.currentState = state
    }

    fun observeEvents(): Observable<Any> {
        return interactor.observeEvents()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Branches are tried in order, so a holder implementing several binder types gets only the
        // first match. Casts to V are unchecked because generic types are erased.
        when (holder) {
            is EmptyBinder -> holder.onBind()
            is InteractiveEmptyBinder -> holder.onBind(interactor.relayAction)
            is InteractiveDataBinder<*> -> (holder as InteractiveDataBinder<V>).onBind(data.get(position), interactor.relayAction)
            is DataBinder<*> -> (holder as DataBinder<V>).onBind(data.get(position))
        }
    }

    fun resolveResource(): Int {
        // The current state's layout wins; createHolder.first is used only when there is no
        // handler, no state or no id.
        return recyclerStateHandler?.getState()?.id ?: createHolder.first
    }

    fun resolveHolder(v: View): RecyclerView.ViewHolder {
        return recyclerStateHandler?.getState()?.binder?.invoke(v) ?: createHolder.second.invoke(v)
    }

    fun addElement(element: V) {
        val preSize = data.count()
        // When the list was empty, switch to "loaded" first so getItemCount counts the data
        // instead of a single state item.
        if (preSize == 0) setState(RecyclerStateHandler.LOADED)
        data.add(element)
        notifyItemInserted(preSize)
    }

    fun addElementAtPos(element: V, position: Int) {
        // Position must lie in 0..size or add throws. As in addElement, an empty list switches to
        // "loaded" first.
        if (data.isEmpty()) setState(RecyclerStateHandler.LOADED)
        data.add(position, element)
        notifyItemInserted(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(resolveResource(), parent, false)
        return resolveHolder(v)
    }

    override fun getItemCount(): Int {
        // Any state other than "loaded" shows a single state item
        if (recyclerStateHandler != null && recyclerStateHandler!!.currentState != RecyclerStateHandler.LOADED) return 1
        return data.count()
    }

    override fun getItemViewType(position: Int): Int {
        // With a state, every position shares the state's id as its view type.
        return recyclerStateHandler?.getState()?.id ?: super.getItemViewType(position)
    }
}
