/*
 * Base RecyclerView holder whose onBind takes only an event listener and no data.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class InteractiveBindableViewHolder(view: View) : RecyclerView.ViewHolder(view), InteractiveEmptyBinder
