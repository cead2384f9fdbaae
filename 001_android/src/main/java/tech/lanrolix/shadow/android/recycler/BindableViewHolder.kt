/*
 * Base RecyclerView holder for rows that bind without data, through EmptyBinder's onBind.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.v7.widget.RecyclerView
import android.view.View

abstract class BindableViewHolder(view: View) : RecyclerView.ViewHolder(view), EmptyBinder
