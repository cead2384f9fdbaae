package tech.lanrolix.shadow.android.fragment

import android.support.v4.app.FragmentManager

fun ShadowFragment.withManager(
    manager: FragmentManager,
    container: Int
) : FragmentTransaction = FragmentTransaction(this, manager).into(container)

fun ShadowFragment.withManager(
    activity: ShadowFragmentActivity
) : FragmentTransaction {
    // Uses the activity's default container, and its default animations only when they are
    // non-null.
    val transaction = FragmentTransaction(this, activity.supportFragmentManager).into(activity.defaultFragContainer)
    activity.defaultAnimations?.let { animations -> transaction.withAnimation(animations) }
    return transaction
}

fun ShadowFragment.withManager(
    fragment: ShadowFragment
) : FragmentTransaction {
    // Goes through the host activity's manager and container, not the fragment's own.
    val transaction = FragmentTransaction(this, fragment.activity.supportFragmentManager).into(fragment.activityContract.defaultFragContainer)
    fragment.activityContract.defaultAnimations?.let { animations -> transaction.withAnimation(animations) }
    return transaction
}
