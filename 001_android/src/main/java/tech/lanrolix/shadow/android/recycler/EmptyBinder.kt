/*
 * Contract for a binding step that takes no data and no listener.
 */
package tech.lanrolix.shadow.android.recycler

interface EmptyBinder {
  fun onBind()
}
