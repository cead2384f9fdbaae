package tech.lanrolix.shadow.android.utils

/**
 * This interface simplify work with diffable util. Just define two functions [sameItem] and [sameData]
 * then use your implementation in the project.
 */
interface Diffable {
    /**
     * Takes Any, so each implementation must check the type of newItem itself.
     */
    fun sameItem(newItem: Any): Boolean
    fun sameData(newItem: Any): Boolean
}
