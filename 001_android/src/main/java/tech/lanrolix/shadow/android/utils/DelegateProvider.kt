package tech.lanrolix.shadow.android.utils

import kotlin.reflect.KProperty

/**
 * This abstraction provides a delegate for a property through the provideDelegate operator.
 */
interface DelegateProvider<T> {
    /**
     * Called where a property is declared with `by`; the returned T becomes its delegate.
     */
    operator fun provideDelegate(thisRef: Any?, property: KProperty<*>): T
}
