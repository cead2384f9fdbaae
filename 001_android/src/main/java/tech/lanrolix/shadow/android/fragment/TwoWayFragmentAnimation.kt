/*
 * Holds the four animation resources for a fragment transaction's forward and pop directions.
 */
package tech.lanrolix.shadow.android.fragment

import android.support.annotation.AnimRes

data class TwoWayFragmentAnimation(
    @AnimRes val enter: Int,
    @AnimRes val exit: Int,
    @AnimRes val popEnter: Int,
    @AnimRes val popExit: Int
)
