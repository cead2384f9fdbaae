/*
 * Read-only property delegates that compute a value once from the owning object and property, plus
 * a helper that builds a synchronized delegate requiring a non-null context.
 */
package tech.lanrolix.shadow.core.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class PropertyLazy<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    @Volatile
    private var _value: Any? = EMPTY

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        // EMPTY marks the unset state, so a null result is cached too.
        return if (_value !== EMPTY) {
            _value as V
        } else {
            val value = initializer(thisRef, property)
            _value = value
            value
        }
    }

    private object EMPTY
}

fun <T: Any, R, L : Any?> lazyFinder(block: (L) -> R, initializer: (T) -> L) = SynchronizedPropertyLazy<T, R> { thisRef: T, _: KProperty<*> -> block(checkNotNull(initializer(thisRef)) { "context is required but was null" }) }
