/*
 * Contract for binding a value of type V together with an untyped event callback.
 */
package tech.lanrolix.shadow.android.recycler

interface InteractiveDataBinder<V> {
  fun onBind(data: V, eventListener: (Any) -> Unit)
}
