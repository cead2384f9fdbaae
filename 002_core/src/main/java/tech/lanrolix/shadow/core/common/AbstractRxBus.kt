/*
 * Broadcasts each accepted object to whoever is subscribed at that moment; the relay keeps no
 * history and never terminates, so earlier objects are never replayed.
 */
package tech.lanrolix.shadow.core.common

import com.jakewharton.rxrelay2.PublishRelay
import io.reactivex.Observable
import io.reactivex.internal.disposables.DisposableContainer

abstract class AbstractRxBus {

  private val _bus = PublishRelay.create<Any>()

  open fun subscribe(disposable: DisposableContainer, onNext: (Any) -> Unit) {
    disposable.add(observable().subscribe { onNext(it) })
  }

  fun accept(obj: Any) = _bus.accept(obj)

  fun observable(): Observable<Any> = _bus

  fun hasObservers() = _bus.hasObservers()

}
