/*
 * Pairs a layout resource with the factory that builds its view holder.
 */
package tech.lanrolix.shadow.android.recycler

import android.support.annotation.LayoutRes
import android.support.v7.widget.RecyclerView
import android.view.View

class RecyclerState(@LayoutRes val id: Int, val binder: (View) -> RecyclerView.ViewHolder)
