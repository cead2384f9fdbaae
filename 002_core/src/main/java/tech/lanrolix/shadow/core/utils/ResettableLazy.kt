package tech.lanrolix.shadow.core.utils

import kotlin.reflect.KProperty

class ResettableLazy<T>(private val manager: ResetManager, private val init: () -> T) : Resettable {

    @Volatile
    var lazyHolder: Lazy<T> = makeInitBlock()

    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = lazyHolder.value

    override fun reset() {
        lazyHolder = makeInitBlock()
    }

    // Registers with the manager on first access, so the next reset creates a fresh lazy
    private fun makeInitBlock() = lazy {
        manager.register(this)
        init()
    }
}

/**
 * init runs on the first read, and again on the first read after each reset of manager.
 */
fun <T> resettableLazy(manager: ResetManager, init: () -> T) = ResettableLazy(manager, init)
