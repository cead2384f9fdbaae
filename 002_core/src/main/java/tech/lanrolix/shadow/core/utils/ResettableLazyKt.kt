@file:JvmName("ResettableLazyKt")

package tech.lanrolix.shadow.core.utils

/**
 * init runs on the first read, and again on the first read after each reset of manager.
 */
fun <T> resettableLazy(manager: ResetManager, init: () -> T) = ResettableLazy(manager, init)
