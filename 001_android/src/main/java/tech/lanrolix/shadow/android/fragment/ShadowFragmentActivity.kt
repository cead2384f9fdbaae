/*
 * Base activity that sets the subclass layout, runs onSetup, and routes back presses and fragment
 * add, switch and pop requests to the support fragment manager. Observables hooked up through
 * watch add their disposables to a CompositeDisposable held by a ResettableLazy. onDestroy resets
 * the lazy manager, and its pre-reset listener clears those subscriptions first. Subclasses supply
 * layoutResource and onSetup. onSetup runs after setContentView, so the layout's views already
 * exist when it is called.
 */
package tech.lanrolix.shadow.android.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE
import android.support.v7.app.AppCompatActivity
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import java.util.ArrayList
import tech.lanrolix.shadow.R
import tech.lanrolix.shadow.android.common.watchOnMain
import tech.lanrolix.shadow.core.utils.ResettableLazy
import tech.lanrolix.shadow.core.utils.ResettableLazyManager

abstract class ShadowFragmentActivity : AppCompatActivity(), RootFragmentTransactions {

  protected abstract val layoutResource: Int
  abstract fun onSetup(savedInstanceState: Bundle?)
  // Clears the active subscriptions before the managed lazies are reset
  protected val subscriptionManager: ResettableLazyManager by lazy {
    ResettableLazyManager().addPreResetListener {
      subscriptions.clear()
      false
    }
  }
  protected val subscriptions by ResettableLazy(subscriptionManager) { CompositeDisposable() }
  private var permissionCallback: ((Boolean) -> Unit)? = null
  private var neededPermissions: List<String> = ArrayList()
  /**
   * Forward transactions use enter_from_right and exit_to_left, and pops use the mirrored
   * enter_from_left and exit_to_right pair.
   */
  override val defaultAnimations: TwoWayFragmentAnimation? = TwoWayFragmentAnimation(
      enter = R.anim.enter_from_right,
      exit = R.anim.exit_to_left,
      popEnter = R.anim.enter_from_left,
      popExit = R.anim.exit_to_right
  )

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(layoutResource)
    onSetup(savedInstanceState)
  }

  /**
   * The reset runs before super.onDestroy, so subscriptions are cleared before the framework tears
   * the activity down.
   */
  override fun onDestroy() {
    subscriptionManager.reset()
    super.onDestroy()
  }

  /**
   * The Disposable from watchOnMain goes into subscriptions, so it is cleared along with the
   * others on destroy.
   */
  protected fun <T> Observable<T>.watch(watcher: (T) -> Unit) {
    subscriptions.add(watchOnMain(null, watcher))
  }

  /**
   * Calls the framework default directly and skips the top-fragment check in onBackPressed.
   */
  override fun forceBackPressed() = super.onBackPressed()

  /**
   * Only a ShadowFragment in defaultFragContainer that returns true from onBackPressed consumes
   * the press. Any other fragment, or a false result, falls through to the default. A
   * NullPointerException during the lookup also falls through.
   */
  override fun onBackPressed() {
    try {
      val topFrag: Fragment = supportFragmentManager.findFragmentById(defaultFragContainer)
      if (topFrag !is ShadowFragment || !topFrag.onBackPressed())
        super.onBackPressed()
    } catch (ignored: NullPointerException) {
      super.onBackPressed()
    }
  }

  /**
   * Each non-null option is applied to the builder, and a null option leaves the builder's own
   * setting in place.
   */
  override fun addFragment(fragment: ShadowFragment, animation: TwoWayFragmentAnimation?, transition: Int?, transitionRes: Int?, tag: String?, container: Int) {
    fragment.withManager(this)
        .apply {
          animation?.let { withAnimation(it) }
          transition?.let { withTransition(it) }
          transitionRes?.let { withTransitionStyle(it) }
        }
        .into(container)
        .addFragment()
  }

  /**
   * Configured the same way as addFragment, but the builder's switchFragment performs the
   * transaction.
   */
  override fun switchFragment(fragment: ShadowFragment, animation: TwoWayFragmentAnimation?, transition: Int?, transitionRes: Int?, tag: String?, container: Int) {
    fragment.withManager(this)
        .apply {
          animation?.let { withAnimation(it) }
          transition?.let { withTransition(it) }
          transitionRes?.let { withTransitionStyle(it) }
        }
        .into(container)
        .switchFragment()
  }

  override fun popFragment(container: Int) {
    // Pops synchronously the latest entry that FragmentTransaction named after the container, and
    // the entries above it. POP_BACK_STACK_INCLUSIVE also removes the matched entry.
    val manager = supportFragmentManager
    (manager.backStackEntryCount - 1 downTo 0).map { manager.getBackStackEntryAt(it) }
        .firstOrNull { it.name == container.toString() }
        ?.let { manager.popBackStackImmediate(it.id, POP_BACK_STACK_INCLUSIVE) }
  }

  /**
   * Pops only the top entry, and only when the back stack has at least one entry.
   */
  override fun popFragment() {
    if (supportFragmentManager.backStackEntryCount > 0)
      supportFragmentManager.popBackStackImmediate()
  }
}
