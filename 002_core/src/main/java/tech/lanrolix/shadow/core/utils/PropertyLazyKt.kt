@file:JvmName("PropertyLazyKt")

package tech.lanrolix.shadow.core.utils

import kotlin.reflect.KProperty

/**
 * Throws IllegalStateException when initializer returns null; otherwise block runs once per
 * delegate.
 */
fun <T: Any, R, L : Any?> lazyFinder(block: (L) -> R, initializer: (T) -> L) = SynchronizedPropertyLazy<T, R> { thisRef: T, _: KProperty<*> -> block(checkNotNull(initializer(thisRef)) { "context is required but was null" }) }
