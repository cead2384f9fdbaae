package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

/**
 * This class define the only behavior of view holder when it contains the value from data model.
 */
abstract class ValueViewHolder<V>(view: View) : RecyclerView.ViewHolder(view), DataBinder<V>
