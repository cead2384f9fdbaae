/*
 * Contract for binding one value of type V into a view.
 */
package tech.lanrolix.shadow.android.recycler

interface DataBinder<V> {
  fun onBind(data: V)
}
