/*
 * Base RecyclerView holder that binds a value of type V plus an event listener.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class InteractiveValueViewHolder<V>(view: View) : RecyclerView.ViewHolder(view), InteractiveDataBinder<V>
