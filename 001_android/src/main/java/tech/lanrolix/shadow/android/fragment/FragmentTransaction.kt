/*
 * Builds and commits support-library fragment transactions for a ShadowFragment. The withManager
 * overloads create a FragmentTransaction from a raw manager and container, from an activity, or
 * from another fragment's activity contract. The last two take that side's default container and,
 * when set, its default animations. The builder then applies animation, transition and style
 * before addFragment or switchFragment commits.
 */
package tech.lanrolix.shadow.android.fragment

import android.support.v4.app.FragmentManager

fun ShadowFragment.withManager(
    manager: FragmentManager,
    container: Int
) : FragmentTransaction = FragmentTransaction(this, manager).into(container)

fun ShadowFragment.withManager(
    activity: ShadowFragmentActivity
) : FragmentTransaction {
    val transaction = FragmentTransaction(this, activity.supportFragmentManager).into(activity.defaultFragContainer)
    // Animations are set only when the default is non-null, so a null default leaves the
    // transaction without custom animations.
    activity.defaultAnimations?.let { animations -> transaction.withAnimation(animations) }
    return transaction
}

fun ShadowFragment.withManager(
    fragment: ShadowFragment
) : FragmentTransaction {
    val transaction = FragmentTransaction(this, fragment.activity.supportFragmentManager).into(fragment.activityContract.defaultFragContainer)
    fragment.activityContract.defaultAnimations?.let { animations -> transaction.withAnimation(animations) }
    return transaction
}

/**
 * Builds one support-library transaction for fragment, put on the back stack under its
 * container's id, so that back and popFragment return to the fragment before.
 */
class FragmentTransaction(
    private val fragment: ShadowFragment,
    private val manager: FragmentManager
) {
    /**
     * Stays zero until into is called, and every withManager helper calls it.
     */
    private var container: Int = 0
    private var animation: TwoWayFragmentAnimation? = null
    private var transition: Int? = null
    private var transitionStyle: Int? = null

    fun into(container: Int) = apply { this.container = container }

    fun withAnimation(animation: TwoWayFragmentAnimation) = apply { this.animation = animation }

    fun withTransition(transition: Int) = apply { this.transition = transition }

    fun withTransitionStyle(transitionStyle: Int) = apply { this.transitionStyle = transitionStyle }

    /**
     * add places the fragment over those already in the container, while replace removes them
     * first.
     */
    fun addFragment() = commit { add(container, fragment) }

    fun switchFragment() = commit { replace(container, fragment) }

    private fun commit(change: android.support.v4.app.FragmentTransaction.() -> Unit): Int {
        val transaction = manager.beginTransaction()
        // The four ids go in order to setCustomAnimations as enter, exit, popEnter and popExit.
        animation?.let { transaction.setCustomAnimations(it.enter, it.exit, it.popEnter, it.popExit) }
        transition?.let { transaction.setTransition(it) }
        transitionStyle?.let { transaction.setTransitionStyle(it) }
        transaction.change()
        // The container id as text names the back stack entry, so container 7 gives the entry "7".
        // commit then returns the id of that entry.
        return transaction.addToBackStack(container.toString()).commit()
    }
}
