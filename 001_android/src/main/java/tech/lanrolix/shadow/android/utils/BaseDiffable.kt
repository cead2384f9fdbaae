package tech.lanrolix.shadow.android.utils

/**
 * Implementation of SimpleDiffable based on the methods [Diffable.sameItem]
 * and [Diffable.sameData]
 */
class BaseDiffable : SimpleDiffable<Diffable>() {

    /**
     * The old item decides: identity goes to its sameItem, contents to its sameData.
     */
    override fun areItemsTheSame(oldItem: Diffable, newItem: Diffable): Boolean = oldItem.sameItem(newItem)

    override fun areContentsTheSame(oldItem: Diffable, newItem: Diffable): Boolean = oldItem.sameData(newItem)

}
