/*
 * Contract for resettables that collect others and reset them together.
 */
package tech.lanrolix.shadow.core.utils

interface ResetManager : Resettable {

    fun register(managed: Resettable)
}
