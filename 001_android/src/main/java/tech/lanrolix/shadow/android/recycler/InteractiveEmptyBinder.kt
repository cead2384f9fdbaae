/*
 * Contract for binding with only an event callback that accepts any value.
 */
package tech.lanrolix.shadow.android.recycler

interface InteractiveEmptyBinder {
  fun onBind(eventListener: (Any) -> Unit)
}
