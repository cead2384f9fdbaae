/*
 * Read-only delegate that computes its value once per instance under a lock and caches it for
 * later reads.
 */
package tech.lanrolix.shadow.core.utils

import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

class SynchronizedPropertyLazy<in T, out V>(private val initializer: (T, KProperty<*>) -> V) : ReadOnlyProperty<T, V> {
    @Volatile
    private var _value: Any? = EMPTY

    @Suppress("UNCHECKED_CAST")
    override fun getValue(thisRef: T, property: KProperty<*>): V {
        // Locking on the delegate keeps concurrent first reads from each running the initializer;
        // a throwing initializer leaves EMPTY, so the next read retries.
        synchronized(this) {
            return if (_value !== EMPTY) {
                _value as V
            } else {
                val value = initializer(thisRef, property)
                _value = value
                value
            }
        }
    }

    private object EMPTY
}
