package tech.lanrolix.shadow.core.utils

import io.reactivex.disposables.Disposable
import java.util.LinkedList

class LazyDisposableManager : ResetManager {

    private val managedDelegates = LinkedList<Resettable>()
    private var preReset: ((LinkedList<Resettable>) -> Boolean)? = null

    fun addPreResetListener(preReset: ((LinkedList<Resettable>) -> Boolean)?): ResetManager
            = apply { this.preReset = preReset }

    override fun register(managed: Resettable) {
        synchronized(managedDelegates) {
            managedDelegates.add(managed)
        }
    }

    /**
     * Disposable delegates, or a ResettableLazy's Disposable value, are disposed before their own
     * reset. The list is then emptied, so each delegate must register again when next initialized.
     */
    override fun reset() {
        synchronized(managedDelegates) {
            this.preReset?.invoke(managedDelegates)
            for (delegate in managedDelegates) {
                val value = (delegate as? ResettableLazy<*>)?.lazyHolder?.takeIf { it.isInitialized() }?.value ?: delegate
                if(value is Disposable) {
                    value.dispose()
                }
                delegate.reset()
            }
            managedDelegates.clear()
        }
    }
}
