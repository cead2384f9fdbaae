package tech.lanrolix.shadow.android.utils

import android.support.v7.util.DiffUtil
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Extend this class to add support for diffing recycler views.
 */
abstract class SimpleDiffable<T> {


    /**
     * Calculates the diff between [oldList] and [newList] without move detection
     * and emits the result on the main thread.
     */
    fun getDiffObservable(
        oldList: List<T>,
        newList: List<T>
    ): Single<DiffUtil.DiffResult> {
        // With move detection off (the false below), an item that changed position is reported as
        // a removal plus an insertion rather than a move.
        return Single.fromCallable {
            DiffUtil.calculateDiff(
                DiffCallback(
                    oldList = oldList,
                    newList = newList,
                    areItemsTheSame = { oldItem, newItem -> areItemsTheSame(oldItem, newItem) },
                    areContentsTheSame = { oldItem, newItem -> areContentsTheSame(oldItem, newItem) }
                ),
                false
            )
        }
            .subscribeOn(
                Schedulers.computation()
            )
            .observeOn(
                AndroidSchedulers.mainThread()
            )
    }


    /**
     * Called by the DiffCallback to decide whether two object represent the same Item.
     * For example, if your items have unique ids, this method should check their id equality.
     *
     * @param oldItem The item in the old list.
     * @param newItem The item in the new list.
     *
     * @return True if the two items represent the same object or false if they are different.
     */
    abstract fun areItemsTheSame(oldItem: T, newItem: T): Boolean

    /**
     * Called by the DiffCallback when it wants to check whether two items have the same data.
     * DiffUtil uses this information to detect if the contents of an item has changed.
     *
     * @param oldItem The item in the old list.
     * @param newItem The item in the new list.
     *
     * @return True if the contents of the items are the same or false if they are different.
     */
    abstract fun areContentsTheSame(oldItem: T, newItem: T): Boolean

    /**
     *  The lambda contained in this class contain the values needed to run the instance of DiffUtil.
     */
    class DiffCallback<T>(
        private val oldList: List<T>,
        private val newList: List<T>,
        private val areItemsTheSame: (T, T) -> Boolean,
        private val areContentsTheSame: (T, T) -> Boolean
    ) : DiffUtil.Callback() {

        /**
         * DiffUtil reads both lists while diffing, so neither list may be changed until the result
         * is computed.
         */
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        /**
         * Positions come from DiffUtil and stay below the sizes above. The old-list item is always
         * passed first.
         */
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areItemsTheSame.invoke(oldList[oldItemPosition], newList[newItemPosition])
        }

        /**
         * DiffUtil calls this only for pairs accepted by areItemsTheSame. Returning false marks
         * that position as changed.
         */
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return areContentsTheSame.invoke(oldList[oldItemPosition], newList[newItemPosition])
        }
    }
}
