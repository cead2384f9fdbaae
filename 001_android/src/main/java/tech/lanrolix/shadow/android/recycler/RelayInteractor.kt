/*
 * Pushes events, such as the two click wrappers, into one lazily created relay; relayAction and
 * accept both feed it, and observeEvents hands it to subscribers.
 */
package tech.lanrolix.shadow.android.recycler

import android.view.View
import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable

class RelayInteractor{
    data class DataClickEvent<T>(val view: View, val data: T)
    data class ClickEvent(val view: View)

    private val relay : PublishRelay<Any> by lazy {  PublishRelay.create<Any>() }

    val relayAction : (Any) -> Unit = { relay.accept(it) }

    fun observeEvents(): Observable<Any> = relay

    fun accept(event : Any){
        relay.accept(event)
    }
}
