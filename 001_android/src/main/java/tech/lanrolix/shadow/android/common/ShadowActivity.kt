/*
 * Base activity that inflates the layout a subclass names and then calls onSetup. It ties Rx
 * subscriptions to the activity's lifetime. Subscriptions are collected in a CompositeDisposable
 * obtained through a ResettableLazy registered with subscriptionManager, and watch adds each
 * watchOnMain subscription to it.
 */
package tech.lanrolix.shadow.android.common

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import tech.lanrolix.shadow.core.utils.ResettableLazy
import tech.lanrolix.shadow.core.utils.ResettableLazyManager

abstract class ShadowActivity : AppCompatActivity() {
    protected val subscriptionManager: ResettableLazyManager by lazy {
        ResettableLazyManager().addPreResetListener {
            subscriptions.clear()

            false
        }
    }

    protected val subscriptions by ResettableLazy(subscriptionManager) {
        CompositeDisposable()
    }

    abstract protected fun getLayoutResource(): Int


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResource())
        onSetup(savedInstanceState)
    }

    abstract fun onSetup(savedInstanceState: Bundle?)

    override fun onDestroy() {
        // Resetting before super.onDestroy makes the pre-reset listener clear the subscriptions
        // while the activity is still alive.
        subscriptionManager.reset()
        super.onDestroy()
    }


    protected fun <T> Observable<T>.watch(watcher: (T) -> Unit) {
        subscriptions.add(watchOnMain(null, watcher))
    }
}
