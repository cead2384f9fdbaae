/*
 * Keeps registered resettables; a reset runs the optional listener over them, resets each entry
 * without disposing anything, and empties the list, so entries must register again.
 */
package tech.lanrolix.shadow.core.utils

import java.util.LinkedList

class ResettableLazyManager : ResetManager {

    private val managedDelegates = LinkedList<Resettable>()
    private var preReset: ((LinkedList<Resettable>) -> Boolean)? = null

    fun addPreResetListener(preReset: ((LinkedList<Resettable>) -> Boolean)?)
            = apply { this.preReset = preReset }

    override fun register(managed: Resettable) {
        synchronized(managedDelegates) {
            managedDelegates.add(managed)
        }
    }

    override fun reset() {
        synchronized(managedDelegates) {
            // The listener's result is not used
            this.preReset?.invoke(managedDelegates)
            for (delegate in managedDelegates) {
                delegate.reset()
            }
            // Clearing lets each ResettableLazy register again on its next first access without
            // leaving duplicates.
            managedDelegates.clear()
        }
    }
}
