/*
 * Contract for objects that can return to an initial state.
 */
package tech.lanrolix.shadow.core.utils

interface Resettable {

    fun reset()
}
