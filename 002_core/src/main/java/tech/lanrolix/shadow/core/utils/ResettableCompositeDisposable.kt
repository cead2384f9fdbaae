/*
 * Wraps a lazily created CompositeDisposable; on reset the manager disposes the current container,
 * and the next add, remove or delete builds a fresh one.
 */
package tech.lanrolix.shadow.core.utils

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.DisposableContainer

class ResettableCompositeDisposable : DisposableContainer {

    private val compositeManager: LazyDisposableManager by lazy { LazyDisposableManager() }
    private val compositeDisposable: CompositeDisposable by resettableLazy(compositeManager) { CompositeDisposable() }

    /**
     * Does nothing if the container was not accessed since the last reset, since nothing is
     * registered then.
     */
    fun disposeAndReset() {
        compositeManager.reset()
    }
    fun addAll(vararg ds: Disposable) = compositeDisposable.addAll(*ds)

    override fun add(d: Disposable) = compositeDisposable.add(d)

    override fun remove(d: Disposable) = compositeDisposable.remove(d)

    override fun delete(d: Disposable) = compositeDisposable.delete(d)
}
