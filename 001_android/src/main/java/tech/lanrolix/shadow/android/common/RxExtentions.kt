/*
 * Extension helpers that deliver RxJava results on the Android main thread, optionally subscribing
 * on a given scheduler. watchOnMain builds on the Observable variant of observeMain, runs the
 * callback for each item and subscribes at once. It returns the Disposable that the caller must
 * keep in order to stop the stream.
 */
package tech.lanrolix.shadow.android.common

import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import tech.lanrolix.shadow.android.utils.e

fun <T> Observable<T>.watchOnMain(subScheduler: Scheduler? = null, watcher: (T) -> Unit): Disposable {
    val observable = observeMain(subScheduler)

    // Errors are logged and end the stream quietly
    return observable.doOnNext { watcher(it) }
            .onErrorResumeNext { t: Throwable ->
                e("Error In Observable", t = t)
                Observable.empty<T>()
            }
            .subscribe()
}

fun <T> Observable<T>.observeMain(subScheduler: Scheduler? = null): Observable<T> {
    var observable = observeOn(AndroidSchedulers.mainThread())
    // subscribeOn only changes where upstream work starts, while observeOn still hands items to
    // the main thread. A null scheduler leaves subscription on the calling thread.
    if (subScheduler != null)
        observable = observable.subscribeOn(subScheduler)

    return observable
}

fun <T> Single<T>.observeMain(subScheduler: Scheduler? = null): Single<T> {
    var observable = observeOn(AndroidSchedulers.mainThread())
    if (subScheduler != null)
        observable = observable.subscribeOn(subScheduler)

    return observable
}

fun <T> Maybe<T>.observeMain(subScheduler: Scheduler? = null): Maybe<T> {
    var observable = observeOn(AndroidSchedulers.mainThread())
    if (subScheduler != null)
        observable = observable.subscribeOn(subScheduler)

    return observable
}
