/*
 * Holds an API object built lazily by the subclass and rebuilt on next access after reset, which
 * NetworkProvider also triggers through its registry.
 */
package tech.lanrolix.shadow.core.networking

import tech.lanrolix.shadow.core.utils.ResettableLazy
import tech.lanrolix.shadow.core.utils.ResettableLazyManager

abstract class NetworkInterface<out T> : NetworkProvider() {

  protected val resetManager by lazy { ResettableLazyManager() }

  /**
   * Must stay above the init block, since properties initialize in declaration order and
   * registration reads this value.
   */
  protected val resetKey: String = ""

  init {
    @Suppress("LeakingThis")
    addApiResetManager(resetKey, resetManager)
  }

  val api by ResettableLazy(resetManager) { selectApiInterface() }

  protected open fun selectApiInterface(): T = createApi()

  protected abstract fun createApi(): T

  fun reset() {
    resetManager.reset()
  }

}
