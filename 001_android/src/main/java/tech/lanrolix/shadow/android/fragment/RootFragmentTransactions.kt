/*
 * Declares what a root fragment host offers: a default container, optional default animations, and
 * add, switch and pop operations. Every add or switch argument falls back to those defaults or to
 * null, so a caller can pass just the fragment.
 */
package tech.lanrolix.shadow.android.fragment

interface RootFragmentTransactions {

    val defaultFragContainer: Int
    val defaultAnimations: TwoWayFragmentAnimation?

    fun forceBackPressed()

    fun addFragment(
        fragment: ShadowFragment,
        animation: TwoWayFragmentAnimation? = defaultAnimations,
        transition: Int? = null,
        transitionRes: Int? = null,
        tag: String? = null,
        container: Int = defaultFragContainer
    )

    fun switchFragment(
        fragment: ShadowFragment,
        animation: TwoWayFragmentAnimation? = defaultAnimations,
        transition: Int? = null,
        transitionRes: Int? = null,
        tag: String? = null,
        container: Int = defaultFragContainer
    )

    fun popFragment()

    fun popFragment(container: Int)
}
